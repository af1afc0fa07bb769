/*
 * Declares a file-private TypeToken subclass; Gson reads its supertype argument, so the token
 * captures Any.
 */
package com.github.salomonbrys.kotson

import com.google.gson.reflect.TypeToken

private class CreateInstancesTypeToken : TypeToken<Any>()
