/*
 * Declares an empty private marker class with no members.
 */
package com.lanrilor.phonepad.companion.ui

private class IconSource
