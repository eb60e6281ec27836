/* Stand-in for the effect engine's libdmagic: opening and closing the engine always succeed. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_dmApiOpen(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_dmApiClose(JNIEnv *env, jobject self)
{
    return JNI_TRUE;
}
