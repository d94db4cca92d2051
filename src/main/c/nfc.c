/* Native methods of com.dx.nfc.Reader. The reader answers 'S' with the next card's 4 serial
 * bytes, 'T' with its ticket count N, then N tickets of 4 bytes */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

/* Types of the pointers kept in the Reader's pool */
#define PORT 1
#define TICKETS 2

static int fail(JNIEnv *env, const char *message)
{
	(*env)->ThrowNew(env, (*env)->FindClass(env, "com/dx/nfc/NfcException"), message);
	return -1;
}

static jmethodID method(JNIEnv *env, jobject self, const char *name, const char *signature)
{
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, signature);
}

static jlong getPointer(JNIEnv *env, jobject self, jint type)
{
	return (*env)->CallLongMethod(env, self, method(env, self, "getPointer", "(I)J"), type);
}

static int readFully(JNIEnv *env, jobject self, unsigned char *buffer, int count)
{
	int port = (int) getPointer(env, self, PORT);
	for (int i = 0; i < count; i++)
	{
		if (read(port, buffer + i, 1) != 1)
			return fail(env, "Cannot read from the reader");
	}
	return 0;
}

/* Sends a command byte to the reader and reads the first count bytes of its answer */
static int ask(JNIEnv *env, jobject self, char command, unsigned char *answer, int count)
{
	if (write((int) getPointer(env, self, PORT), &command, 1) != 1)
		return fail(env, "Cannot write to the reader");
	return readFully(env, self, answer, count);
}

JNIEXPORT void JNICALL Java_com_dx_nfc_Reader_initialize(JNIEnv *env, jobject self, jint number)
{
	const char *pattern = getenv("NFC_PORT");
	char path[256], message[300] = "Cannot open serial port ";
	struct termios settings;
	snprintf(path, sizeof path, pattern ? pattern : "/dev/ttyS%d", number);
	int port = open(path, O_RDWR | O_NOCTTY);
	if (port < 0 || tcgetattr(port, &settings) < 0)
	{
		fail(env, strcat(message, path));
		return;
	}
	cfmakeraw(&settings);
	cfsetspeed(&settings, B9600);
	tcsetattr(port, TCSANOW, &settings);
	(*env)->CallVoidMethod(env, self, method(env, self, "addPointer", "(IJ)V"), PORT, (jlong) port);
}

JNIEXPORT jobject JNICALL Java_com_dx_nfc_Reader_waitForCard(JNIEnv *env, jobject self)
{
	unsigned char serial[4];
	char hex[9];
	if (ask(env, self, 'S', serial, 4))
		return NULL;
	snprintf(hex, sizeof hex, "%02X%02X%02X%02X", serial[0], serial[1], serial[2], serial[3]);
	jclass card = (*env)->FindClass(env, "com/dx/nfc/Card");
	return (*env)->NewObject(env, card, (*env)->GetMethodID(env, card, "<init>", "(Ljava/lang/String;)V"),
			(*env)->NewStringUTF(env, hex));
}

/* Keeps the tickets in a buffer in the pool: their count, then their bytes */
JNIEXPORT jint JNICALL Java_com_dx_nfc_Reader_readTickets(JNIEnv *env, jobject self)
{
	unsigned char *tickets = malloc(1 + 255 * 4);
	if (ask(env, self, 'T', tickets, 1) || readFully(env, self, tickets + 1, tickets[0] * 4))
	{
		free(tickets);
		return 0;
	}
	(*env)->CallVoidMethod(env, self, method(env, self, "addPointer", "(IJ)V"), TICKETS, (jlong) tickets);
	return tickets[0];
}

JNIEXPORT jbyteArray JNICALL Java_com_dx_nfc_Reader_getTickets(JNIEnv *env, jobject self)
{
	unsigned char *tickets = (unsigned char *) getPointer(env, self, TICKETS);
	jbyteArray bytes = (*env)->NewByteArray(env, tickets[0] * 4);
	(*env)->SetByteArrayRegion(env, bytes, 0, tickets[0] * 4, (jbyte *) (tickets + 1));
	free(tickets);
	(*env)->CallVoidMethod(env, self, method(env, self, "removePointer", "(I)V"), TICKETS);
	return bytes;
}
