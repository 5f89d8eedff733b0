/*
 * Stand-in for the printer maker's native driver library (GPrinterDLLx86 / GPrinterDLLx64), which
 * holds the native methods of jpos.PortComm.USBWinComm for USB, serial (COM) and parallel (LPT)
 * printers. That library is a Windows device driver that can't be had here; this one lets the
 * project's code run. Built by the pom into ${buildDir}/native/libGPrinterDLLx64.so.
 *
 * The device is a file: openUSBDevice opens the PortName path from jpos.xml, openCOMDevice and
 * openLPTDevice the device name they are given, less the "\\.\" prefix. Each open returns 1 (the
 * one handle USBWinComm accepts) or 0 on failure. Writes append the bytes and return their count;
 * reads wait about 50 ms, as a device read would, and report nothing read; setBaudRate returns 0.
 */
#include <jni.h>
#include <fcntl.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SERIAL_NO    "STANDIN-0001"
#define FIRMWARE_VER "stand-in 1.0"

/* One file per port type, as USBWinComm keeps one handle per port type. */
enum { DEV_COM, DEV_LPT, DEV_USB, DEV_COUNT };

static int dev_fd[DEV_COUNT] = { -1, -1, -1 };

static void dev_close(int dev)
{
    if (dev_fd[dev] >= 0)
        close(dev_fd[dev]);
    dev_fd[dev] = -1;
}

static jlong dev_open(JNIEnv *env, int dev, jstring name)
{
    const char *path;
    const char *p;
    int fd;

    if (name == NULL)
        return 0;
    path = (*env)->GetStringUTFChars(env, name, NULL);
    if (path == NULL)
        return 0;
    p = path;
    if (strncmp(p, "\\\\.\\", 4) == 0)
        p += 4;
    dev_close(dev);
    fd = open(p, O_WRONLY | O_CREAT | O_APPEND, 0644);
    if (fd >= 0)
        dev_fd[dev] = fd;
    (*env)->ReleaseStringUTFChars(env, name, path);
    return fd >= 0 ? 1 : 0;
}

static jint dev_write(JNIEnv *env, int dev, jbyteArray data)
{
    jsize len;
    jbyte *bytes;
    jsize done = 0;
    ssize_t n;

    if (data == NULL || dev_fd[dev] < 0)
        return 0;
    len = (*env)->GetArrayLength(env, data);
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    if (bytes == NULL)
        return 0;
    while (done < len) {
        n = write(dev_fd[dev], bytes + done, (size_t)(len - done));
        if (n <= 0)
            break;
        done += (jsize)n;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return done;
}

static jlong dev_read(void)
{
    struct timespec wait = { 0, 50 * 1000 * 1000 };

    nanosleep(&wait, NULL);
    return 0;
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_openUSBDevice
  (JNIEnv *env, jobject self, jstring usbName, jstring path, jobject lock)
{
    return dev_open(env, DEV_USB, path);
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_readUSBData
  (JNIEnv *env, jobject self, jbyteArray data, jobject lock)
{
    return dev_read();
}

JNIEXPORT jint JNICALL Java_jpos_PortComm_USBWinComm_writeUSBData
  (JNIEnv *env, jobject self, jbyteArray data)
{
    return dev_write(env, DEV_USB, data);
}

JNIEXPORT void JNICALL Java_jpos_PortComm_USBWinComm_closeUSBDevice
  (JNIEnv *env, jobject self)
{
    dev_close(DEV_USB);
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_openLPTDevice
  (JNIEnv *env, jobject self, jstring deviceName)
{
    return dev_open(env, DEV_LPT, deviceName);
}

JNIEXPORT jint JNICALL Java_jpos_PortComm_USBWinComm_writeLPTData
  (JNIEnv *env, jobject self, jbyteArray data)
{
    return dev_write(env, DEV_LPT, data);
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_readLPTData
  (JNIEnv *env, jobject self, jbyteArray data, jobject lock)
{
    return dev_read();
}

JNIEXPORT void JNICALL Java_jpos_PortComm_USBWinComm_closeLPTDevice
  (JNIEnv *env, jobject self)
{
    dev_close(DEV_LPT);
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_openCOMDevice
  (JNIEnv *env, jobject self, jstring deviceName)
{
    return dev_open(env, DEV_COM, deviceName);
}

JNIEXPORT jint JNICALL Java_jpos_PortComm_USBWinComm_writeCOMData
  (JNIEnv *env, jobject self, jbyteArray data)
{
    return dev_write(env, DEV_COM, data);
}

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_readCOMData
  (JNIEnv *env, jobject self, jbyteArray data, jobject lock)
{
    return dev_read();
}

JNIEXPORT void JNICALL Java_jpos_PortComm_USBWinComm_closeCOMDevice
  (JNIEnv *env, jobject self)
{
    dev_close(DEV_COM);
}

/* getUSBDevices, setParity, setFlowControl, setStopBit and setDataBit: declared, never called. */

JNIEXPORT jlong JNICALL Java_jpos_PortComm_USBWinComm_setBaudRate
  (JNIEnv *env, jobject self, jint baudRate)
{
    return 0;
}

JNIEXPORT jstring JNICALL Java_jpos_PortComm_USBWinComm_getSerialNo
  (JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, SERIAL_NO);
}

JNIEXPORT jstring JNICALL Java_jpos_PortComm_USBWinComm_getFirmwareVer
  (JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, FIRMWARE_VER);
}
