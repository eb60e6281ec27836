/* Stand-in for the effect engine's libimagex: the picture effect hands the picture on, copying the
 * source pixels into the destination buffer unchanged. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_imEffectByFile(JNIEnv *env, jobject self, jstring effectName,
        jint flipLeftRight, jint flipTopBottom, jint rotate, jbyteArray src, jint srcWidth,
        jint srcHeight, jint srcChannel, jbyteArray dest)
{
    jsize length;
    jbyte *pixels;

    if (src == NULL || dest == NULL)
        return JNI_FALSE;
    length = (*env)->GetArrayLength(env, src);
    if ((*env)->GetArrayLength(env, dest) < length)
        length = (*env)->GetArrayLength(env, dest);
    pixels = (*env)->GetByteArrayElements(env, src, NULL);
    if (pixels == NULL)
        return JNI_FALSE;
    (*env)->SetByteArrayRegion(env, dest, 0, length, pixels);
    (*env)->ReleaseByteArrayElements(env, src, pixels, JNI_ABORT);
    return JNI_TRUE;
}
