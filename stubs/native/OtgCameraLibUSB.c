/*
 * Stand-in for libOtgCameraLibUSB.so, the OTG camera maker's closed native library, which cannot
 * be had. Written from its Java callers (OtgCameraLibUSB, OtgCameraApi, OtgCallBack); it does
 * no USB I/O of its own: the Java side (OTGDeviceHandle) reads the device and hands the bytes to
 * nativeOtgCameraDatatransfer, and everything this library passes on comes from those bytes.
 *
 * Device protocol (what it understands of the bytes it is given):
 * - Commands to the device are "BB AA <cmd> <len hi> <len lo> <payload>" (OtgCameraApi writes
 *   them): 05 connect, 06 start (or disconnect of type-1 devices), 08 disconnect, 0B change camera.
 * - A read that starts with "BB AA <cmd>" outside a frame is a command reply; the rest of that
 *   read belongs to the reply. A reply to 05 may carry "<len hi> <len lo>" and then vendor,
 *   product and version separated by NUL bytes: nativeOtgCameraGetFirmInfo returns those, and
 *   -1 with nothing filled in until such a reply came.
 * - "BB AA 0C <k>" is a key packet: k (1 photo, 2 record) goes into the next frame's picbutton.
 * - Frames are JPEG, from FF D8 to FF D9, reassembled across reads; bytes outside a frame are
 *   skipped. Each whole frame goes to the registered IOtgCallback.onOtgCameraPic as an
 *   OtgCameraPic of type 1 with the same bytes.
 * - nativeOtgCameraCheckcmdreturn(cmd) answers 1 once a reply to cmd came after
 *   nativeOtgCameraBegincmd, else 0.
 * - nativeOtgCameraConnect answers 1 (no device of its own), so OtgCameraApi falls back to its
 *   Java read path; the library-path commands (StartPreview, ChangeCamera, SendConnectCommand,
 *   SendDisconnectCommand) have no device and answer -1.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

#define MAX_FRAME (16 * 1024 * 1024)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject g_cb;
static jclass g_pic_class;
static FILE *g_log;
static unsigned char *frame;
static size_t flen, fcap;
static int in_frame, prev = -1, pending_key, devflag, yuvpro, filernum;
static unsigned char replied[256];
static char firm[256];
static int firm_len;

#define FN(name) Java_com_rensabex_otgcameralibusb_OtgCameraLibUSB_##name

static void lg(const char *msg, int v)
{
	if (g_log) {
		fprintf(g_log, "%s %d\n", msg, v);
		fflush(g_log);
	}
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraOpenLog)(JNIEnv *env, jobject o, jstring path, jobject fw, jint on)
{
	if (!on || !path || g_log)
		return 0;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	char name[1024];
	snprintf(name, sizeof name, "%s/OtgCameraLibUSB.log", p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	g_log = fopen(name, "a");
	return g_log ? 0 : -1;
}

JNIEXPORT jlong JNICALL FN(nativeOtgCameraCreate)(JNIEnv *env, jobject o)
{
	return (jlong)(intptr_t)calloc(1, 16);
}

JNIEXPORT void JNICALL FN(nativeOtgCameraDestroy)(JNIEnv *env, jobject o, jlong h)
{
	free((void *)(intptr_t)h);
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraConnect)(JNIEnv *env, jobject o, jlong h, jint vid, jint pid, jint fd,
		jint bus, jint dev, jstring usbfs)
{
	lg("connect: no device of its own, Java read path, vid", vid);
	return 1;
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraDisconnect)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraStartPreview)(JNIEnv *env, jobject o, jlong h) { return -1; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraStopPreview)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraGetLic)(JNIEnv *env, jobject o, jlong h) { return 0; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraGetdevflag)(JNIEnv *env, jobject o) { return devflag; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraSetdevflag)(JNIEnv *env, jobject o, jint f) { devflag = f; return 0; }
JNIEXPORT void JNICALL FN(nativeOtgCameraYuvSetPro)(JNIEnv *env, jobject o, jint f) { yuvpro = f; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraChangeCamera)(JNIEnv *env, jobject o, jlong h, jint c, jint r) { return -1; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraSetfilernum)(JNIEnv *env, jobject o, jint n) { filernum = n; return 0; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraCheckId)(JNIEnv *env, jobject o, jlong h) { return -1; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraCheckId2)(JNIEnv *env, jobject o, jlong h) { return -1; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraSendConnectCommand)(JNIEnv *env, jobject o, jlong h, jint t) { return -1; }
JNIEXPORT jint JNICALL FN(nativeOtgCameraSendDisconnectCommand)(JNIEnv *env, jobject o, jlong h, jint t) { return -1; }
/* The library has no device to send to: the Java side writes the commands itself. */
JNIEXPORT void JNICALL FN(nativeOtgCameraConfigtransfer)(JNIEnv *env, jobject o, jbyteArray b, jint n) { }

JNIEXPORT jint JNICALL FN(nativeOtgCameraCallBackStart)(JNIEnv *env, jobject o, jobject cb)
{
	jclass c = (*env)->FindClass(env, "com/rensabex/OtgCameraInfo/OtgCameraPic");
	if (!c || !cb)
		return -1;
	pthread_mutex_lock(&lock);
	if (g_cb)
		(*env)->DeleteGlobalRef(env, g_cb);
	g_cb = (*env)->NewGlobalRef(env, cb);
	if (!g_pic_class)
		g_pic_class = (*env)->NewGlobalRef(env, c);
	pthread_mutex_unlock(&lock);
	lg("callback registered", 0);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraBegincmd)(JNIEnv *env, jobject o)
{
	pthread_mutex_lock(&lock);
	memset(replied, 0, sizeof replied);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraEndcmd)(JNIEnv *env, jobject o) { return 0; }

JNIEXPORT jint JNICALL FN(nativeOtgCameraCheckcmdreturn)(JNIEnv *env, jobject o, jint cmd)
{
	pthread_mutex_lock(&lock);
	int r = replied[cmd & 0xFF];
	pthread_mutex_unlock(&lock);
	return r;
}

/* Called with the lock held. */
static void reply(const unsigned char *p, int len)
{
	int cmd = p[2];
	lg("reply to command", cmd);
	if (cmd == 0x0C) {
		if (len >= 4)
			pending_key = p[3];
		return;
	}
	replied[cmd] = 1;
	if (cmd == 0x05 && len >= 5) {
		int n = (p[3] << 8) | p[4];
		if (n > 0 && 5 + n <= len) {
			firm_len = n < (int)sizeof firm - 1 ? n : (int)sizeof firm - 1;
			memcpy(firm, p + 5, firm_len);
			firm[firm_len] = 0;
		}
	}
}

static int append(unsigned char c)
{
	if (flen == fcap) {
		size_t n = fcap ? fcap * 2 : 65536;
		unsigned char *f = n <= MAX_FRAME ? realloc(frame, n) : NULL;
		if (!f)
			return -1;
		frame = f;
		fcap = n;
	}
	frame[flen++] = c;
	return 0;
}

/* Called with the lock held; releases it around the call into Java. */
static void deliver(JNIEnv *env)
{
	jobject cb = g_cb ? (*env)->NewLocalRef(env, g_cb) : NULL;
	if (!cb)
		return;
	jclass c = g_pic_class;
	jobject pic = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	jbyteArray data = (*env)->NewByteArray(env, (jsize)flen);
	if (!pic || !data) {
		(*env)->ExceptionClear(env);
		return;
	}
	(*env)->SetByteArrayRegion(env, data, 0, (jsize)flen, (const jbyte *)frame);
	(*env)->SetObjectField(env, pic, (*env)->GetFieldID(env, c, "data", "[B"), data);
	(*env)->SetIntField(env, pic, (*env)->GetFieldID(env, c, "type", "I"), 1);
	(*env)->SetIntField(env, pic, (*env)->GetFieldID(env, c, "picbutton", "I"), pending_key);
	pending_key = 0;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, cb), "onOtgCameraPic",
			"(Lcom/rensabex/OtgCameraInfo/OtgCameraPic;)V");
	pthread_mutex_unlock(&lock);
	if (m)
		(*env)->CallVoidMethod(env, cb, m, pic);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	pthread_mutex_lock(&lock);
	(*env)->DeleteLocalRef(env, data);
	(*env)->DeleteLocalRef(env, pic);
	(*env)->DeleteLocalRef(env, cb);
}

JNIEXPORT void JNICALL FN(nativeOtgCameraDatatransfer)(JNIEnv *env, jobject o, jbyteArray buff, jint ilen)
{
	if (!buff)
		return;
	jsize n = (*env)->GetArrayLength(env, buff);
	if (ilen > n)
		ilen = n;
	if (ilen <= 0)
		return;
	jbyte *b = (*env)->GetByteArrayElements(env, buff, NULL);
	const unsigned char *p = (const unsigned char *)b;
	pthread_mutex_lock(&lock);
	if (!in_frame && ilen >= 3 && p[0] == 0xBB && p[1] == 0xAA) {
		reply(p, ilen);
	} else {
		for (int i = 0; i < ilen; i++) {
			int c = p[i];
			if (!in_frame) {
				if (prev == 0xFF && c == 0xD8) {
					in_frame = 1;
					flen = 0;
					append(0xFF);
					append(0xD8);
				}
			} else if (append(c) < 0) {
				in_frame = 0; /* too long for a frame: dropped */
			} else if (prev == 0xFF && c == 0xD9) {
				in_frame = 0;
				deliver(env);
			}
			prev = c;
		}
	}
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseByteArrayElements(env, buff, b, JNI_ABORT);
}

static void set_str(JNIEnv *env, jobject info, const char *setter, const char *s)
{
	char buf[256];
	int i;
	for (i = 0; s[i] && i < 255; i++)
		buf[i] = (s[i] & 0x80) ? '?' : s[i];
	buf[i] = 0;
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, info), setter, "(Ljava/lang/String;)V");
	jstring js = (*env)->NewStringUTF(env, buf);
	if (m && js)
		(*env)->CallVoidMethod(env, info, m, js);
}

JNIEXPORT jint JNICALL FN(nativeOtgCameraGetFirmInfo)(JNIEnv *env, jobject o, jobject info)
{
	char f[sizeof firm + 2];
	pthread_mutex_lock(&lock);
	int n = firm_len;
	memcpy(f, firm, sizeof firm);
	pthread_mutex_unlock(&lock);
	if (!info || n <= 0)
		return -1;
	f[n] = f[n + 1] = 0;
	const char *product = f + strlen(f) + 1;
	const char *version = product + (product < f + n ? strlen(product) + 1 : 0);
	set_str(env, info, "Setvendor", f);
	set_str(env, info, "Setproduct", product < f + n ? product : "");
	set_str(env, info, "Setversion", version < f + n ? version : "");
	return 0;
}
