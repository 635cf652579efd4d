/*
 * Empty class with no members, state or behaviour.
 */
package com.solmevio.launcher.ui.view_utils;

public class DeprecatedInstall {
}
