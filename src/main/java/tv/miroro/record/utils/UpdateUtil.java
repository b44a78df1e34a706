package tv.miroro.record.utils;

public class UpdateUtil {}
