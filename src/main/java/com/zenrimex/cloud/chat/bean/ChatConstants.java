/*
 * Names the seven chat item kinds as string keys. The ItemType annotation lets lint check that a
 * String carrying it is one of them.
 */
package com.zenrimex.cloud.chat.bean;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Item的类型
 */

public class ChatConstants {

    public static final String Text = "Text";
    public static final String Image = "Image";
    public static final String Audio = "Audio";
    public static final String Video = "Video";
    public static final String Location = "Location";
    public static final String Call = "Call";
    public static final String Unknow = "Unknow";
    /**
     * Values match by exact spelling, so Unknow must keep its present form wherever these strings
     * are compared.
     */
    @StringDef(value = {Text, Image, Audio, Video, Location, Call, Unknow})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

}
