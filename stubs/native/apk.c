/* Stand-in for the effect engine's libapk: takes the app's asset manager and APK path
 * (util.MagicUtil.setupApk); the stand-in's effects read neither. */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_dmApiSetAndroidAssetManager(JNIEnv *env, jobject self, jobject assets)
{
}

JNIEXPORT void JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_dmApiSetAndroidApkPath(JNIEnv *env, jobject self, jstring path)
{
}
