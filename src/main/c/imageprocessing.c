/*
 * Native filters of LomoFilterActivity (library "imageprocessing").
 *
 * processImage(original, classic, largeBlur, smallBlur, filterTypeID) rewrites the pixels of the
 * mutable bitmap "original" in place with the effect of the filter button: 0 classic, 1 retro,
 * 2 LOMO, 3 black and white, 4 impression, 5 ocean, 6 memory, 7 lonely, 8 era, 9 British,
 * 11 negative. The activity passes the same overlay bitmap (or null) in classic, largeBlur and
 * smallBlur; the filters that take an overlay blend it in from "classic", stretched to the
 * picture. Any other id leaves the picture as it is.
 *
 * Pixels are read and written through the Bitmap's own Java methods (getWidth, getHeight,
 * getPixels, setPixels), so the code needs only jni.h.
 */
#include <jni.h>
#include <stdlib.h>

#define A(p) (((p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)

typedef struct {
	jint width, height;
	jint *pixels;
} Image;

static int clamp(int v) {
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

static jint argb(int a, int r, int g, int b) {
	return (jint) (((unsigned) a << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
}

static int luma(int r, int g, int b) {
	return (r * 299 + g * 587 + b * 114) / 1000;
}

/* Overlay blend: darkens the dark parts and lightens the light ones by the top colour. */
static int overlay(int base, int top) {
	return base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255;
}

static int multiply(int base, int top) {
	return base * top / 255;
}

static int screen(int base, int top) {
	return 255 - (255 - base) * (255 - top) / 255;
}

/* Mixes v into base by amount (0..256). */
static int mix(int base, int v, int amount) {
	return base + (v - base) * amount / 256;
}

static int contrast(int c, int percent) {
	return clamp(128 + (c - 128) * percent / 100);
}

/* Brightness factor (0..256) for a vignette of the given strength (0..256) at x, y. */
static int vignette(int x, int y, int w, int h, int strength) {
	double dx = (x - (w - 1) / 2.0) / (w / 2.0), dy = (y - (h - 1) / 2.0) / (h / 2.0);
	double d = (dx * dx + dy * dy) / 2.0;
	return 256 - (int) (strength * d);
}

static int readImage(JNIEnv *env, jobject bitmap, Image *image) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	jintArray array;
	image->width = (*env)->CallIntMethod(env, bitmap, getWidth);
	image->height = (*env)->CallIntMethod(env, bitmap, getHeight);
	image->pixels = NULL;
	if (image->width <= 0 || image->height <= 0)
		return 0;
	array = (*env)->NewIntArray(env, image->width * image->height);
	if (array == NULL)
		return 0;
	(*env)->CallVoidMethod(env, bitmap, getPixels, array, 0, image->width, 0, 0, image->width, image->height);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->DeleteLocalRef(env, array);
		return 0;
	}
	image->pixels = malloc(sizeof(jint) * image->width * image->height);
	(*env)->GetIntArrayRegion(env, array, 0, image->width * image->height, image->pixels);
	(*env)->DeleteLocalRef(env, array);
	return 1;
}

static void writeImage(JNIEnv *env, jobject bitmap, Image *image) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
	jintArray array = (*env)->NewIntArray(env, image->width * image->height);
	(*env)->SetIntArrayRegion(env, array, 0, image->width * image->height, image->pixels);
	(*env)->CallVoidMethod(env, bitmap, setPixels, array, 0, image->width, 0, 0, image->width, image->height);
	(*env)->DeleteLocalRef(env, array);
}

/* The overlay's pixel over picture point x, y, the overlay stretched to the picture's size. */
static jint overlayAt(Image *top, int x, int y, int w, int h) {
	return top->pixels[(long) y * top->height / h * top->width + (long) x * top->width / w];
}

static jint filter(int type, jint p, int x, int y, int w, int h, Image *top) {
	int a = A(p), r = R(p), g = G(p), b = B(p), l, v;
	jint t = top != NULL ? overlayAt(top, x, y, w, h) : 0;
	switch (type) {
	case 0: /* classic: overlay-blended with the overlay colour, darker corners */
		if (top != NULL) {
			r = overlay(r, R(t));
			g = overlay(g, G(t));
			b = overlay(b, B(t));
		}
		v = vignette(x, y, w, h, 90);
		return argb(a, r * v / 256, g * v / 256, b * v / 256);
	case 1: /* retro: sepia, half multiplied by the overlay */
		l = luma(r, g, b);
		r = l + 40;
		g = l + 20;
		b = l - 20;
		if (top != NULL) {
			r = mix(clamp(r), multiply(clamp(r), R(t)), 128);
			g = mix(clamp(g), multiply(clamp(g), G(t)), 128);
			b = mix(clamp(b), multiply(clamp(b), B(t)), 128);
		}
		return argb(a, r, g, b);
	case 2: /* LOMO: more contrast and colour, strong dark corners */
		l = luma(r, g, b);
		r = contrast(l + (r - l) * 140 / 100, 130);
		g = contrast(l + (g - l) * 140 / 100, 130);
		b = contrast(l + (b - l) * 140 / 100, 130);
		v = vignette(x, y, w, h, 180);
		return argb(a, r * v / 256, g * v / 256, b * v / 256);
	case 3: /* black and white */
		l = luma(r, g, b);
		return argb(a, l, l, l);
	case 4: /* impression: four tones a channel */
		return argb(a, r / 64 * 85, g / 64 * 85, b / 64 * 85);
	case 5: /* ocean: screened with the overlay colour, less red */
		if (top != NULL) {
			r = mix(r, screen(r, R(t)), 150);
			g = mix(g, screen(g, G(t)), 150);
			b = mix(b, screen(b, B(t)), 150);
		}
		return argb(a, r * 80 / 100, g, b + 10);
	case 6: /* memory: faded, brownish, lightened by the overlay */
		l = luma(r, g, b);
		r = mix(r, l + 30, 160);
		g = mix(g, l + 10, 160);
		b = mix(b, l - 20, 160);
		if (top != NULL) {
			r = mix(clamp(r), screen(clamp(r), R(t)), 80);
			g = mix(clamp(g), screen(clamp(g), G(t)), 80);
			b = mix(clamp(b), screen(clamp(b), B(t)), 80);
		}
		return argb(a, 40 + clamp(r) * 80 / 100, 40 + clamp(g) * 80 / 100, 40 + clamp(b) * 80 / 100);
	case 7: /* lonely: nearly grey, cold, overlay-blended, dark corners */
		l = luma(r, g, b);
		r = mix(r, l, 205);
		g = mix(g, l, 205);
		b = clamp(mix(b, l, 205) + 20);
		if (top != NULL) {
			r = mix(r, overlay(r, R(t)), 100);
			g = mix(g, overlay(g, G(t)), 100);
			b = mix(b, overlay(b, B(t)), 100);
		}
		v = vignette(x, y, w, h, 110);
		return argb(a, r * v / 256, g * v / 256, b * v / 256);
	case 8: /* era: multiplied by the overlay, warmer */
		if (top != NULL) {
			r = multiply(r, R(t));
			g = multiply(g, G(t));
			b = multiply(b, B(t));
		}
		return argb(a, r + 20, g + 5, b - 15);
	case 9: /* British: grey with high contrast, overlay-blended */
		l = contrast(luma(r, g, b), 140);
		r = g = b = l;
		if (top != NULL) {
			r = overlay(l, R(t));
			g = overlay(l, G(t));
			b = overlay(l, B(t));
		}
		return argb(a, r, g, b);
	case 11: /* negative */
		return argb(a, 255 - r, 255 - g, 255 - b);
	default:
		return p;
	}
}

JNIEXPORT void JNICALL Java_com_quabemex_lomofilter_LomoFilterActivity_processImage(JNIEnv *env, jobject thiz,
		jobject original, jobject classic, jobject largeBlur, jobject smallBlur, jint filterTypeID) {
	Image image, top;
	int x, y, hasTop;
	if (original == NULL || !readImage(env, original, &image))
		return;
	hasTop = classic != NULL && readImage(env, classic, &top);
	for (y = 0; y < image.height; y++)
		for (x = 0; x < image.width; x++) {
			jint *p = &image.pixels[(long) y * image.width + x];
			*p = filter(filterTypeID, *p, x, y, image.width, image.height, hasTop ? &top : NULL);
		}
	writeImage(env, original, &image);
	free(image.pixels);
	if (hasTop)
		free(top.pixels);
}
