package com.jalvebex.miroro.constants.qq;

public class QQGroupInfo implements java.io.Serializable {

}
