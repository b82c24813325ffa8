/*
 * Stand-in for the EDLines line detector (libedlines, not to be had here). It finds long straight
 * edges in the bitmap it is given, in the manner of edge drawing:
 * - grey levels, a 5x5 Gaussian, Sobel gradient (|gx| + |gy|) and the edge direction across it;
 * - anchors (gradient >= ANCHOR_MIN, largest across their edge) are routed both ways, each step to
 *   the strongest of the three pixels ahead with gradient >= EDGE_MIN, into chains of pixels;
 * - each chain is cut into straight segments: a least-squares line through minLen pixels that
 *   all lie within FIT_DIST of it, grown while the next pixel lies within GROW_DIST of the refitted
 *   line; minLen is (width + height) / 50, at least 15.
 * Returns x1, y1, x2, y2 per segment in bitmap pixels, as EDLines.detectLines decodes them.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define EDGE_MIN 24.0f
#define ANCHOR_MIN 48.0f
#define FIT_DIST 1.0
#define GROW_DIST 1.5

typedef struct { double n, sx, sy, sxx, syy, sxy, mx, my, dx, dy; } Fit;

static void fitAdd(Fit *f, double x, double y) {
    f->n++; f->sx += x; f->sy += y; f->sxx += x * x; f->syy += y * y; f->sxy += x * y;
    f->mx = f->sx / f->n;
    f->my = f->sy / f->n;
    double cxx = f->sxx / f->n - f->mx * f->mx, cyy = f->syy / f->n - f->my * f->my;
    double cxy = f->sxy / f->n - f->mx * f->my;
    double a = 0.5 * atan2(2 * cxy, cxx - cyy);
    f->dx = cos(a);
    f->dy = sin(a);
}

static double fitDist(const Fit *f, double x, double y) {
    return fabs(-(x - f->mx) * f->dy + (y - f->my) * f->dx);
}

static const int DX[8] = { 1, 1, 0, -1, -1, -1, 0, 1 }, DY[8] = { 0, 1, 1, 1, 0, -1, -1, -1 };

/*
 * Routes from pos in direction d (an index into DX/DY) along the strongest of the three pixels
 * ahead while they are edge pixels not yet taken, writing them to out; returns their count. The
 * pixels beside each step are taken too, so that one wide edge gives one chain.
 */
static int walk(int pos, int d, int w, const float *mag, unsigned char *seen, int *out) {
    int n = 0;
    for (;;) {
        int best = -1, bestDir = d;
        for (int k = 7; k <= 9; k++) {
            int dir = (d + k) & 7, q = pos + DY[dir] * w + DX[dir];
            if (!seen[q] && mag[q] >= EDGE_MIN && (best < 0 || mag[q] > mag[best])) { best = q; bestDir = dir; }
        }
        if (best < 0) return n;
        for (int side = 2; side <= 6; side += 4) {
            int dir = (bestDir + side) & 7;
            for (int r = 1; r <= 3; r++) seen[pos + r * (DY[dir] * w + DX[dir])] = 1;
        }
        seen[best] = 1;
        out[n++] = best;
        pos = best;
        d = bestDir;
    }
}

typedef struct { float *v; int n, cap; } Lines;

static void addLine(Lines *l, const Fit *f, int w, int first, int last) {
    if (l->n + 4 > l->cap) {
        l->cap = l->cap ? l->cap * 2 : 64;
        l->v = realloc(l->v, l->cap * sizeof(float));
    }
    int ends[2] = { first, last };
    for (int e = 0; e < 2; e++) {
        /* The chain's end pixel projected onto the fitted line. */
        double t = (ends[e] % w - f->mx) * f->dx + (ends[e] / w - f->my) * f->dy;
        l->v[l->n++] = (float) (f->mx + t * f->dx);
        l->v[l->n++] = (float) (f->my + t * f->dy);
    }
}

/* Cuts one chain of pixel positions into straight segments. */
static void splitChain(const int *chain, int n, int w, int minLen, Lines *out) {
    int i = 0;
    while (n - i >= minLen) {
        Fit f = { 0 };
        for (int k = i; k < i + minLen; k++) fitAdd(&f, chain[k] % w, chain[k] / w);
        int ok = 1;
        for (int k = i; k < i + minLen && ok; k++) ok = fitDist(&f, chain[k] % w, chain[k] / w) <= FIT_DIST;
        if (!ok) { i++; continue; }
        int j = i + minLen;
        while (j < n && fitDist(&f, chain[j] % w, chain[j] / w) <= GROW_DIST) {
            fitAdd(&f, chain[j] % w, chain[j] / w);
            j++;
        }
        addLine(out, &f, w, chain[i], chain[j - 1]);
        i = j;
    }
}

JNIEXPORT jfloatArray JNICALL Java_to_hover_capture_edlines_EDLines_detectEDLines(
        JNIEnv *env, jobject thiz, jobject bitmap) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (w < 3 || h < 3) return (*env)->NewFloatArray(env, 0);
    int size = w * h;
    jintArray jpixels = (*env)->NewIntArray(env, size);
    jmethodID get = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, get, jpixels, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) return NULL;

    float *grey = malloc(size * sizeof(float)), *mag = calloc(size, sizeof(float));
    unsigned char *dir = calloc(size, 1), *seen = calloc(size, 1);
    jint *px = (*env)->GetIntArrayElements(env, jpixels, NULL);
    for (int i = 0; i < size; i++) {
        jint c = px[i];
        grey[i] = 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
    }
    (*env)->ReleaseIntArrayElements(env, jpixels, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, jpixels);
    /* 5x5 Gaussian (1 4 6 4 1 each way), so that a wide edge has one ridge of gradient. */
    float *tmp = malloc(size * sizeof(float));
    for (int pass = 0; pass < 2; pass++) {
        int st = pass ? w : 1;
        memcpy(tmp, grey, size * sizeof(float));
        for (int y = 2 * pass; y < h - 2 * pass; y++) {
            for (int x = 2 - 2 * pass; x < w - 2 + 2 * pass; x++) {
                int i = y * w + x;
                grey[i] = (tmp[i - 2 * st] + 4 * tmp[i - st] + 6 * tmp[i] + 4 * tmp[i + st] + tmp[i + 2 * st]) / 16;
            }
        }
    }
    free(tmp);

    /* The outer three rings keep no gradient, so that walks and their marks stay in the image. */
    for (int y = 3; y < h - 3; y++) {
        for (int x = 3; x < w - 3; x++) {
            const float *p = grey + y * w + x;
            float gx = (p[-w + 1] + 2 * p[1] + p[w + 1]) - (p[-w - 1] + 2 * p[-1] + p[w - 1]);
            float gy = (p[w - 1] + 2 * p[w] + p[w + 1]) - (p[-w - 1] + 2 * p[-w] + p[-w + 1]);
            mag[y * w + x] = fabsf(gx) + fabsf(gy);
            /* The edge runs across the gradient: direction (-gy, gx), in eighths of a turn. */
            dir[y * w + x] = (unsigned char) (lround(atan2(gx, -gy) / (M_PI / 4)) & 7);
        }
    }

    int minLen = (w + h) / 50 > 15 ? (w + h) / 50 : 15;
    int *back = malloc(size * sizeof(int)), *chain = malloc(size * sizeof(int));
    Lines lines = { 0 };
    for (int s = 0; s < size; s++) {
        /* Anchors: strong pixels that are the largest across their edge. */
        int g = (dir[s] + 2) & 7, across = DY[g] * w + DX[g];
        if (seen[s] || mag[s] < ANCHOR_MIN || mag[s] < mag[s - across] || mag[s] < mag[s + across]) continue;
        seen[s] = 1;
        int nb = walk(s, (dir[s] + 4) & 7, w, mag, seen, back);
        for (int k = 0; k < nb; k++) chain[k] = back[nb - 1 - k];
        chain[nb] = s;
        int n = nb + 1 + walk(s, dir[s], w, mag, seen, chain + nb + 1);
        splitChain(chain, n, w, minLen, &lines);
    }

    jfloatArray result = (*env)->NewFloatArray(env, lines.n);
    (*env)->SetFloatArrayRegion(env, result, 0, lines.n, lines.v);
    free(lines.v); free(back); free(chain);
    free(grey); free(mag); free(dir); free(seen);
    return result;
}
