/*
 * Plain stand-in for the native library escort-jni (the Escort Bluetooth unlock handshake of
 * com.dorneRa.bluetooth.RadarAdapter): the real library is not available here. It implements the three
 * native methods so that RadarAdapter loads. It holds no unlock key, so it never takes part in an unlock:
 * the request carries the caller's random bytes as they are, the response to a detector's challenge is
 * all zeros, and no unlock response is ever accepted.
 */
#include <jni.h>
#include <string.h>

#define PAYLOAD_LEN 10 /* RadarAdapter copies 10 bytes of each answer into its 13-byte frame */

static jbyteArray payload(JNIEnv *env, const jbyte *bytes)
{
    jbyteArray out = (*env)->NewByteArray(env, PAYLOAD_LEN);
    if (out != NULL)
        (*env)->SetByteArrayRegion(env, out, 0, PAYLOAD_LEN, bytes);
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_dorneRa_bluetooth_RadarAdapter_jnibluetoothProtocolUnlockRequest(JNIEnv *env, jobject self,
                                                                         jlong lsb, jlong msb, jboolean isBLE)
{
    jbyte bytes[PAYLOAD_LEN];
    int i;
    for (i = 0; i < 8; i++)
        bytes[i] = (jbyte) ((unsigned long long) lsb >> (8 * i));
    for (i = 8; i < PAYLOAD_LEN; i++)
        bytes[i] = (jbyte) ((unsigned long long) msb >> (8 * (i - 8)));
    return payload(env, bytes);
}

JNIEXPORT jbyteArray JNICALL
Java_com_dorneRa_bluetooth_RadarAdapter_jnibluetoothProtocolUnlockResponse(JNIEnv *env, jobject self,
                                                                          jbyteArray random, jboolean isBLE)
{
    jbyte bytes[PAYLOAD_LEN];
    memset(bytes, 0, sizeof bytes);
    return payload(env, bytes);
}

JNIEXPORT jboolean JNICALL
Java_com_dorneRa_bluetooth_RadarAdapter_jniparseUnlockResponse(JNIEnv *env, jobject self,
                                                              jbyteArray response, jboolean isBLE)
{
    return JNI_FALSE;
}
