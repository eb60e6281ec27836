/* Stand-in for the effect engine's libduanquweibo: util.MagicUtil loads it but calls nothing in it. */
#include <jni.h>
