/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenradex.tonga;

public class TongaLoader
{
}
