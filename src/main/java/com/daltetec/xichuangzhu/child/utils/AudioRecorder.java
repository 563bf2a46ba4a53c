/*
 * Empty class with no fields or methods; it holds no behavior.
 */
package com.daltetec.xichuangzhu.child.utils;

public class AudioRecorder {
}
