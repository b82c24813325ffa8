/*
 * Plain stand-in for the dense guidance engine (libdenseguidance, not to be had here), for the
 * native calls DenseGuidanceNative makes. It does no image analysis; its rules are these:
 * - update() keeps the pose of each frame id (the last RECENT frames): image size, rotation
 *   (row-major 3x3, camera to world), camera position in the world, intrinsics (row-major K).
 * - shouldUpdateRawFrame answers with the force flag.
 * - updateRawFrame commits every frame it is given: the message holds (frameId,
 *   COMMITTED_TO_FINAL_LIST), capture state CAPTURED, and the minimap of every committed frame
 *   that had a pose, at the heading of its camera's forward direction (-Z) in the world x/z
 *   plane, in degrees 0..360 (0 looking down world -Z, 90 looking down +X).
 * - Submittable with >= SUBMITTABLE_FRAMES committed frames; complete when the committed headings
 *   cover all eight 45-degree sectors.
 * - getPoints2d projects, for each committed frame, the point 2 m ahead of its camera along its
 *   view axis into the latest frame given to update(): (x / width, y / height, depth) triples, for
 *   points in front of the camera and inside the image.
 * - getDebugBuffer fills the bitmap with a translucent colour chosen by the mode (0..3).
 * The MLWrapper given to initGuidance is not called: the Kotlin wrappers return no features.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

#define RECENT 64
#define SUBMITTABLE_FRAMES 4
#define COMMITTED_TO_FINAL_LIST 1 /* FrameDbState ordinal */
#define CAPTURED 3                /* CaptureState ordinal */

typedef struct { jlong id; int w, h; double r[9], t[3], k[9]; } Pose;
typedef struct { jlong id; int hasPose; float heading; double pos[3]; } Committed;

typedef struct {
    pthread_mutex_t lock;
    int mlMode;
    Pose recent[RECENT];
    int recentCount, recentNext;
    Committed *done;
    int doneCount, doneCap;
} Guidance;

#define G(handle) ((Guidance *) (intptr_t) (handle))

JNIEXPORT jlong JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_initGuidance(
        JNIEnv *env, jobject thiz, jobject mlWrapper, jint mlMode, jint downscale) {
    Guidance *g = calloc(1, sizeof(Guidance));
    pthread_mutex_init(&g->lock, NULL);
    g->mlMode = mlMode;
    return (jlong) (intptr_t) g;
}

JNIEXPORT void JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_releaseGuidance(
        JNIEnv *env, jobject thiz, jlong handle) {
    Guidance *g = G(handle);
    if (!g) return;
    pthread_mutex_destroy(&g->lock);
    free(g->done);
    free(g);
}

JNIEXPORT void JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_setMLMode(
        JNIEnv *env, jobject thiz, jlong handle, jint mode) {
    Guidance *g = G(handle);
    pthread_mutex_lock(&g->lock);
    g->mlMode = mode;
    pthread_mutex_unlock(&g->lock);
}

JNIEXPORT void JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_update(
        JNIEnv *env, jobject thiz, jlong handle, jlong frameId, jint width, jint height,
        jdoubleArray rotation, jdoubleArray translation, jdoubleArray intrinsics) {
    Guidance *g = G(handle);
    Pose p = { .id = frameId, .w = width, .h = height };
    if ((*env)->GetArrayLength(env, rotation) < 9 || (*env)->GetArrayLength(env, translation) < 3
            || (*env)->GetArrayLength(env, intrinsics) < 9) return;
    (*env)->GetDoubleArrayRegion(env, rotation, 0, 9, p.r);
    (*env)->GetDoubleArrayRegion(env, translation, 0, 3, p.t);
    (*env)->GetDoubleArrayRegion(env, intrinsics, 0, 9, p.k);
    pthread_mutex_lock(&g->lock);
    g->recent[g->recentNext] = p;
    g->recentNext = (g->recentNext + 1) % RECENT;
    if (g->recentCount < RECENT) g->recentCount++;
    pthread_mutex_unlock(&g->lock);
}

JNIEXPORT jboolean JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_shouldUpdateRawFrame(
        JNIEnv *env, jobject thiz, jlong handle, jlong frameId, jboolean forceUpdate) {
    return forceUpdate;
}

/* Heading of the camera's forward direction R * (0, 0, -1) in the world x/z plane. */
static float heading(const Pose *p) {
    double fx = -p->r[2], fz = -p->r[8];
    double deg = atan2(fx, -fz) * 180.0 / M_PI;
    return (float) (deg < 0 ? deg + 360.0 : deg);
}

JNIEXPORT jobject JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_updateRawFrame(
        JNIEnv *env, jobject thiz, jlong handle, jlong frameId, jobject image, jboolean forceUpdate) {
    Guidance *g = G(handle);
    pthread_mutex_lock(&g->lock);
    if (g->doneCount == g->doneCap) {
        g->doneCap = g->doneCap ? g->doneCap * 2 : 32;
        g->done = realloc(g->done, g->doneCap * sizeof(Committed));
    }
    Committed *c = &g->done[g->doneCount++];
    c->id = frameId;
    c->hasPose = 0;
    for (int i = 0; i < g->recentCount; i++) {
        const Pose *p = &g->recent[i];
        if (p->id != frameId) continue;
        c->hasPose = 1;
        c->heading = heading(p);
        for (int j = 0; j < 3; j++) c->pos[j] = p->t[j] - 2.0 * p->r[3 * j + 2];
        break;
    }
    int mapped = 0, sectors = 0;
    for (int i = 0; i < g->doneCount; i++) {
        if (!g->done[i].hasPose) continue;
        mapped++;
        sectors |= 1 << ((int) (g->done[i].heading / 45.0f) & 7);
    }
    jlong states[2] = { frameId, COMMITTED_TO_FINAL_LIST };
    jlong *ids = malloc((mapped + 1) * sizeof(jlong));
    jfloat *angles = malloc((mapped + 1) * sizeof(jfloat));
    for (int i = 0, n = 0; i < g->doneCount; i++) {
        if (!g->done[i].hasPose) continue;
        ids[n] = g->done[i].id;
        angles[n++] = g->done[i].heading;
    }
    jboolean submittable = g->doneCount >= SUBMITTABLE_FRAMES;
    jboolean complete = sectors == 0xff;
    pthread_mutex_unlock(&g->lock);

    jlongArray jstates = (*env)->NewLongArray(env, 2);
    (*env)->SetLongArrayRegion(env, jstates, 0, 2, states);
    jlongArray jids = (*env)->NewLongArray(env, mapped);
    (*env)->SetLongArrayRegion(env, jids, 0, mapped, ids);
    jfloatArray jangles = (*env)->NewFloatArray(env, mapped);
    (*env)->SetFloatArrayRegion(env, jangles, 0, mapped, angles);
    free(ids);
    free(angles);
    jclass cls = (*env)->FindClass(env, "to/hover/capture/denseguidance/GuidanceMessageNative");
    if (!cls) return NULL;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([JIZZ[J[F)V");
    if (!ctor) return NULL;
    return (*env)->NewObject(env, cls, ctor, jstates, (jint) CAPTURED, complete, submittable,
                             jids, jangles);
}

JNIEXPORT jfloatArray JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_getPoints2d(
        JNIEnv *env, jobject thiz, jlong handle) {
    Guidance *g = G(handle);
    pthread_mutex_lock(&g->lock);
    int n = 0;
    jfloat *out = malloc((g->doneCount * 3 + 1) * sizeof(jfloat));
    if (g->recentCount > 0) {
        const Pose *p = &g->recent[(g->recentNext + RECENT - 1) % RECENT];
        for (int i = 0; i < g->doneCount; i++) {
            if (!g->done[i].hasPose) continue;
            double d[3], c[3];
            for (int j = 0; j < 3; j++) d[j] = g->done[i].pos[j] - p->t[j];
            /* World to camera: R^T * d. The camera looks down -Z with +Y up; the image y goes down. */
            for (int j = 0; j < 3; j++) c[j] = p->r[j] * d[0] + p->r[3 + j] * d[1] + p->r[6 + j] * d[2];
            double depth = -c[2];
            if (depth < 0.05) continue;
            double x = p->k[2] + p->k[0] * c[0] / depth;
            double y = p->k[5] - p->k[4] * c[1] / depth;
            if (x < 0 || y < 0 || x >= p->w || y >= p->h) continue;
            out[n++] = (jfloat) (x / p->w);
            out[n++] = (jfloat) (y / p->h);
            out[n++] = (jfloat) depth;
        }
    }
    pthread_mutex_unlock(&g->lock);
    jfloatArray result = (*env)->NewFloatArray(env, n);
    (*env)->SetFloatArrayRegion(env, result, 0, n, out);
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_to_hover_capture_denseguidance_DenseGuidanceNative_getDebugBuffer(
        JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint mode) {
    static const jint colours[4] = { 0x40ff0000, 0x4000ff00, 0x400000ff, 0x40ffff00 };
    jclass cls = (*env)->GetObjectClass(env, buffer);
    jint w = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, buffer, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (w <= 0 || h <= 0) return;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jint i = 0; i < w * h; i++) px[i] = colours[mode & 3];
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
    jmethodID set = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, buffer, set, pixels, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, pixels);
}
