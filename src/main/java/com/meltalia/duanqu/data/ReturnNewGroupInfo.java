package com.meltalia.duanqu.data;

public class ReturnNewGroupInfo extends ReturnSimpleInfo {
}
