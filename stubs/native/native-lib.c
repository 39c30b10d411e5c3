/*
 * Stand-in for native-lib, the mesh stack that MeshCommon loads with System.loadLibrary.
 * It is a plain pass-through: frames go out and come in unchanged, generated data is the first
 * n bytes of its source, and every other call does nothing. No encryption, no mesh state.
 */
#include <jni.h>

static jbyteArray copy_prefix(JNIEnv *env, jbyteArray src, jint n) {
    if (src == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, src);
    if (n < 0 || n > len) {
        n = len;
    }
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, src, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, src, bytes, JNI_ABORT);
    return out;
}

#define MESH(name) Java_com_ralrirex_connectedmesh_lib_MeshCommon_##name

JNIEXPORT jstring JNICALL MESH(helloFromJNI)(JNIEnv *env, jobject self) {
    return NULL;
}

JNIEXPORT void JNICALL MESH(setHomeidPassword)(JNIEnv *env, jobject self, jbyteArray id, jbyteArray pwd) {
}

JNIEXPORT void JNICALL MESH(setHomeidVariablePassword)(JNIEnv *env, jobject self, jbyteArray id, jbyteArray pwd, jint len) {
}

JNIEXPORT jbyteArray JNICALL MESH(sendEncry)(JNIEnv *env, jobject self, jbyteArray md5In, jbyteArray data, jint ivFlag) {
    return copy_prefix(env, data, -1);
}

JNIEXPORT void JNICALL MESH(meshNumChanged)(JNIEnv *env, jobject self, jbyteArray data, jint num) {
}

JNIEXPORT void JNICALL MESH(meshExited)(JNIEnv *env, jobject self) {
}

JNIEXPORT jbyteArray JNICALL MESH(processData)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray data, jint len) {
    return copy_prefix(env, data, len);
}

JNIEXPORT void JNICALL MESH(provisionSetOOb)(JNIEnv *env, jobject self, jint type, jint action, jint size, jbyteArray value, jint algorithm) {
}

JNIEXPORT void JNICALL MESH(provisionOobInput)(JNIEnv *env, jobject self, jbyteArray input, jint size) {
}

JNIEXPORT void JNICALL MESH(provisionInit)(JNIEnv *env, jobject self, jbyteArray pwd, jint len) {
}

JNIEXPORT jbyteArray JNICALL MESH(genCreateData)(JNIEnv *env, jobject self, jbyteArray src, jint n) {
    return copy_prefix(env, src, n);
}

JNIEXPORT jbyteArray JNICALL MESH(genCreateDataCidPid)(JNIEnv *env, jobject self, jbyteArray src, jint n, jint x) {
    return copy_prefix(env, src, n);
}

JNIEXPORT void JNICALL MESH(deviceDisconnected)(JNIEnv *env, jobject self, jbyteArray src) {
}
