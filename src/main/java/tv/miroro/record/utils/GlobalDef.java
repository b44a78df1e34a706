package tv.miroro.record.utils;

/**
 * The record module's storage folders, under FileUtils' root.
 */
public class GlobalDef {
    public static final String baseDir = FileUtils.rootDir;
    public static final String CLIP_DIR = FileUtils.clipVideoDir;
}
