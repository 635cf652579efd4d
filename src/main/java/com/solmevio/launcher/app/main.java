/*
 * Declares an empty public class named main with no members.
 */
package com.solmevio.launcher.app;

public class main {}
