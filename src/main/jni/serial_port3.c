/*
 * serial_port3: the native side of com.eltavan.serialport.SerialPort.
 * One open port per process. SERIAL_PORT_DEV, when set, names the device in place of the
 * path that open is given.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdlib.h>
#include <termios.h>
#include <unistd.h>
#include <sys/ioctl.h>

static int port_fd = -1;

static speed_t to_speed(jint baudrate)
{
	switch (baudrate) {
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	default: return B19200;
	}
}

JNIEXPORT jint JNICALL Java_com_eltavan_serialport_SerialPort_open(JNIEnv *env, jclass cls,
		jstring devicePath, jint baudrate)
{
	const char *dev = getenv("SERIAL_PORT_DEV");
	const char *given = (*env)->GetStringUTFChars(env, devicePath, NULL);
	struct termios tio;
	int fd = open(dev != NULL && *dev != '\0' ? dev : given, O_RDWR | O_NOCTTY);

	(*env)->ReleaseStringUTFChars(env, devicePath, given);
	if (fd < 0)
		return -1;
	if (tcgetattr(fd, &tio) != 0) {
		close(fd);
		return -1;
	}
	cfmakeraw(&tio);
	cfsetispeed(&tio, to_speed(baudrate));
	cfsetospeed(&tio, to_speed(baudrate));
	/* reads never wait: the service asks ReadAvalible first */
	tio.c_cc[VMIN] = 0;
	tio.c_cc[VTIME] = 0;
	if (tcsetattr(fd, TCSANOW, &tio) != 0) {
		close(fd);
		return -1;
	}
	if (port_fd >= 0)
		close(port_fd);
	port_fd = fd;
	return fd;
}

JNIEXPORT jint JNICALL Java_com_eltavan_serialport_SerialPort_ReadAvalible(JNIEnv *env, jclass cls,
		jint handle)
{
	int n = 0;

	if (port_fd < 0 || ioctl(port_fd, FIONREAD, &n) != 0)
		return -1;
	return n;
}

JNIEXPORT jbyteArray JNICALL Java_com_eltavan_serialport_SerialPort_Read(JNIEnv *env, jclass cls)
{
	jbyte buf[256];
	ssize_t n = port_fd < 0 ? -1 : read(port_fd, buf, sizeof buf);
	jbyteArray out;

	if (n < 0)
		n = 0;
	out = (*env)->NewByteArray(env, (jsize) n);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, (jsize) n, buf);
	return out;
}

JNIEXPORT jint JNICALL Java_com_eltavan_serialport_SerialPort_Write(JNIEnv *env, jclass cls,
		jbyteArray buffer, jint size)
{
	jbyte *data;
	ssize_t n;

	if (port_fd < 0 || size < 0 || size > (*env)->GetArrayLength(env, buffer))
		return -1;
	data = (*env)->GetByteArrayElements(env, buffer, NULL);
	n = write(port_fd, data, (size_t) size);
	(*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
	return n < 0 ? -1 : (jint) n;
}

JNIEXPORT void JNICALL Java_com_eltavan_serialport_SerialPort_ClosePort(JNIEnv *env, jclass cls,
		jint handle)
{
	if (port_fd >= 0)
		close(port_fd);
	port_fd = -1;
}
