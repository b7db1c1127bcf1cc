/*
 * Declares an empty class with no fields or methods.
 */
package com.talretia.msnmessenger.Core;

public class Design {
}
