/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.dalvebex.data;

public class LoginData {
}
