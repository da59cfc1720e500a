/*
 * Result type with no fields or methods, so instances carry no data.
 */
package com.draretec.voice.network.result;

public class ActionResult {

}
