package com.jalvebex.miroro.view.fragment.messagecenter;

public class MessageCenterModel implements MessageCenterContract.Model {
}
