/*
 * Three package-private int fields grouped in one object, with no behaviour.
 */
package com.lanlelio.viewer.mstech;

public class ComponentState {
	int c;
	int a;
	int ct;
}
