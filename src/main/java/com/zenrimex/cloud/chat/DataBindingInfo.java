/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenrimex.cloud.chat;

public class DataBindingInfo {
}
