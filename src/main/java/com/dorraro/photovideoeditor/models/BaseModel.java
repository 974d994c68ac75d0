/*
 * An empty Serializable base, so each model can be stored in Intent extras and read back with
 * getSerializableExtra.
 */
package com.dorraro.photovideoeditor.models;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
