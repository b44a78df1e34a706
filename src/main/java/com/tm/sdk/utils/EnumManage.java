/*
 * Groups int constants into nested holder classes for service status, order status, hook status
 * and report-job retry bounds. Callers read them as EnumManage.WSPXServiceStatus.WSPX_RUNNING and
 * the like. No instance is needed, because compile-time constants are allowed in these inner
 * classes.
 */
package com.tm.sdk.utils;

public class EnumManage
{

      public class WSPXServiceStatus{
          public static final int WSPX_RUNNING = 0; //WSPX正在运行且未被冻结
          public static final int WSPX_PAUSED = 1;  //WSPX正在运行且已被冻结
          public static final  int WSPX_UNAVAIABLE = -1; //WSPX未运行
    }
    public class WSPXOrderStatus{
          public static final  int WSPXUnOrder = 0;  //未订购
          public static final  int WSPXOrdered = 1; //已订购
          /**
           * Values 2 and 3 are not defined, so order status codes are not contiguous.
           */
          public static final  int WSPXPreOrder = 4; //预订购
          public static final  int  WSPXOrderStatusMax = 5; // 结束位
    }
     public class WSPXHookStatus{
        public static final  int HOOK_ENABLED =1;  //正常开启hook
        public static final  int HOOK_DISABLED=0 ; //未正常开启hook
    }

    /**
     * These two constants give an inclusive retry range of 0 to 3.
     */
    public class SDKReportJobRetryCount{
        public static final  int MIN_RETRY_COUNT = 0;// 最少重试次数
        public static final  int MAX_RETRY_COUNT = 3;// 最多重试次数
    }
}
