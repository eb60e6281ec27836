/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.meltalia.duanqu.myinterface;

public interface EmptyMarker {

}
