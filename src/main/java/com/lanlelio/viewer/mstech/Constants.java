package com.lanlelio.viewer.mstech;

/**
 * A class implementing both interfaces sees two JBG_ATMOVES_MAX fields, and a bare reference to it
 * won't compile.
 */
interface Constants
{

    final int JBG_BUFSIZE = 4000;

    /* Maximum number of AT pixel moves */

    final int JBG_ATMOVES_MAX = 64;


}
