// Stand-in for the consent SDK's FormError (a plain stand-in, not the real library).
package com.google.android.ump;

public class FormError {
}
