/*
 * Subclasses TypeToken so its protected constructor captures Any from the superclass argument;
 * private to this file.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class RegisterTypeAdapterTypeToken : TypeToken<Any>()
