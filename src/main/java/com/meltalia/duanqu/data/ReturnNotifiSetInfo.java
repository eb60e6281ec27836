/*
 * Adds nothing to ReturnSimpleInfo, so only result and msg are read.
 */
package com.meltalia.duanqu.data;

public class ReturnNotifiSetInfo extends ReturnSimpleInfo {
}
