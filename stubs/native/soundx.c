/* Stand-in for the effect engine's libsoundx: the sound effect writes its output file (third
 * argument) from its input file (second argument) unchanged, whatever the effect. */
#include <jni.h>
#include <stdio.h>

static jboolean copy_file(const char *from, const char *to)
{
    char buffer[8192];
    size_t count;
    int ok = 1;
    FILE *in = fopen(from, "rb");
    FILE *out;

    if (in == NULL)
        return JNI_FALSE;
    out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return JNI_FALSE;
    }
    while ((count = fread(buffer, 1, sizeof buffer, in)) > 0)
        if (fwrite(buffer, 1, count, out) != count)
            ok = 0;
    if (ferror(in))
        ok = 0;
    fclose(in);
    if (fclose(out) != 0)
        ok = 0;
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_meltalia_duanqu_util_MagicUtil_smEffectByFile(JNIEnv *env, jobject self, jstring soundType,
        jstring soundName, jstring outputPath)
{
    const char *from;
    const char *to;
    jboolean ok;

    if (soundName == NULL || outputPath == NULL)
        return JNI_FALSE;
    from = (*env)->GetStringUTFChars(env, soundName, NULL);
    to = (*env)->GetStringUTFChars(env, outputPath, NULL);
    ok = from != NULL && to != NULL && copy_file(from, to);
    if (from != NULL)
        (*env)->ReleaseStringUTFChars(env, soundName, from);
    if (to != NULL)
        (*env)->ReleaseStringUTFChars(env, outputPath, to);
    return ok;
}
