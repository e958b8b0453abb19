/*
 * Declares a stack of double values with pop, peek and push.
 */
package com.lanlelio.pdfview.utils.repositories;

public interface Stack
{
    abstract double pop();

    abstract double peek();

    abstract void push(double value);

}
