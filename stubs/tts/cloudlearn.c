/*
 * Working replacement for the native speech engine libcloudlearn that
 * com.veldatix.app.plugin.tts.Tts loads. It speaks through espeak-ng and hands the
 * speech to Tts.write(byte[], int) as 16 kHz mono 16-bit PCM, as Tts's AudioTrack plays it.
 */
#include <jni.h>
#include <string.h>
#include <espeak-ng/speak_lib.h>

#define OUT_RATE 16000

static int rate = 0;          /* espeak-ng's own sample rate; 0 until JniCreate */
static volatile int stopping = 0;
static volatile int playing = 0;
static JNIEnv *speak_env;
static jclass speak_class;
static jmethodID write_method;
static double phase;          /* where the next output sample falls in the input */

/* Resamples each chunk to OUT_RATE and passes it to Tts.write. */
static int on_synth(short *wav, int count, espeak_EVENT *events)
{
	(void) events;
	if (stopping)
		return 1;
	if (wav == NULL || count <= 0)
		return 0;
	double step = (double) rate / OUT_RATE;
	jbyteArray buffer = (*speak_env)->NewByteArray(speak_env, (jsize) (count / step + 2) * 2);
	jbyte *out = (*speak_env)->GetByteArrayElements(speak_env, buffer, NULL);
	int n = 0;
	for (; phase < count; phase += step, n += 2) {
		short s = wav[(int) phase];
		out[n] = (jbyte) (s & 0xff);
		out[n + 1] = (jbyte) ((s >> 8) & 0xff);
	}
	phase -= count;
	(*speak_env)->ReleaseByteArrayElements(speak_env, buffer, out, 0);
	(*speak_env)->CallStaticVoidMethod(speak_env, speak_class, write_method, buffer, n);
	(*speak_env)->DeleteLocalRef(speak_env, buffer);
	return stopping ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_veldatix_app_plugin_tts_Tts_JniCreate(JNIEnv *env, jclass cls)
{
	if (rate <= 0) {
		rate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 500, NULL, 0);
		if (rate <= 0)
			return -1;
		espeak_SetSynthCallback(on_synth);
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_veldatix_app_plugin_tts_Tts_JniDestory(JNIEnv *env, jclass cls)
{
	if (rate > 0) {
		espeak_Terminate();
		rate = 0;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_veldatix_app_plugin_tts_Tts_JniSpeak(JNIEnv *env, jclass cls, jstring text)
{
	if (text == NULL || (rate <= 0 && Java_com_veldatix_app_plugin_tts_Tts_JniCreate(env, cls) != 0))
		return -1;
	const char *utf = (*env)->GetStringUTFChars(env, text, NULL);
	int chinese = 0;
	for (const unsigned char *p = (const unsigned char *) utf; *p; p++)
		if (*p >= 0x80)
			chinese = 1;
	espeak_SetVoiceByName(chinese ? "cmn" : "en");
	speak_env = env;
	speak_class = cls;
	write_method = (*env)->GetStaticMethodID(env, cls, "write", "([BI)V");
	phase = 0;
	stopping = 0;
	playing = 1;
	espeak_ERROR err = espeak_Synth(utf, strlen(utf) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, NULL);
	playing = 0;
	(*env)->ReleaseStringUTFChars(env, text, utf);
	return err == EE_OK ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_veldatix_app_plugin_tts_Tts_JniStop(JNIEnv *env, jclass cls)
{
	stopping = 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_veldatix_app_plugin_tts_Tts_JniIsPlaying(JNIEnv *env, jclass cls)
{
	return playing;
}
