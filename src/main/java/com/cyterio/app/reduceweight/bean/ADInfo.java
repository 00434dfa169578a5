/*
 * Class with no fields or methods.
 */
package com.cyterio.app.reduceweight.bean;

public class ADInfo {
}
