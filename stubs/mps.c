/*
 * Stand-in for the device maker's native library: the MPS service and the devices are kept in
 * in-memory tables, no network; nTimeout is not needed.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define MPC_SUCCESS 0
#define N 256
#define PORT if (!port || nServerPort != port) return -1
#define GET(s, b) get(env, s, b, sizeof b)
#define J(name, ...) JNIEXPORT jint JNICALL Java_com_lib_Mps_MpsClient_##name(JNIEnv *env, jclass cls, jint nTimeout, __VA_ARGS__)

typedef char str64[64];
static char ip[256];
static int port; /* 0: no Init yet */
static str64 devs[N]; /* connected devices */
static str64 users[N], links[N]; /* bindings: account users[i], device links[i] */
static str64 me; /* the phone's own account: the latest bound */
static struct alarm { char json[512], dev[64], id[64], time[32], type[64]; int rec; } alarms[N];
static int na, batch; /* batch: a batch not stopped */
static volatile int stop;
static pthread_t worker;

/* copies s to b; 0 when null, empty or too long */
static int get(JNIEnv *env, jstring s, char *b, int n) {
    int k = s ? (*env)->GetStringLength(env, s) : 0;
    if (!k || (*env)->GetStringUTFLength(env, s) >= n) return 0;
    (*env)->GetStringUTFRegion(env, s, 0, k, b);
    return 1;
}

static int find(str64 *t, const char *s) {
    for (int i = 0; i < N; i++) if (!strcmp(t[i], s)) return i;
    return -1;
}

static struct alarm *find_alarm(const char *dev, const char *id) {
    for (int i = 0; i < na; i++) if (!strcmp(alarms[i].dev, dev) && !strcmp(alarms[i].id, id)) return &alarms[i];
    return NULL;
}

/* pbyData's first nDataLen bytes, a NUL and room for a reply; NULL for a bad length */
static char *in(JNIEnv *env, jbyteArray pbyData, int nDataLen) {
    char *b;
    if (!pbyData || nDataLen <= 0 || nDataLen > (*env)->GetArrayLength(env, pbyData)) return NULL;
    b = calloc(nDataLen + 600, 1);
    (*env)->GetByteArrayRegion(env, pbyData, 0, nDataLen, (jbyte *)b);
    return b;
}

/* writes s and its NUL to pbyData and frees it; -2 when it does not fit */
static int out(JNIEnv *env, jbyteArray pbyData, int nDataLen, char *s) {
    int k = strlen(s) + 1, r = k > nDataLen ? -2 : MPC_SUCCESS;
    if (!r) (*env)->SetByteArrayRegion(env, pbyData, 0, k, (jbyte *)s);
    free(s);
    return r;
}

/* UTC day YYYY-MM-DD */
static void day(long long t, char *s) {
    time_t x = t;
    struct tm tm = {0};
    gmtime_r(&x, &tm);
    strftime(s, 16, "%Y-%m-%d", &tm);
}

/* the string field "name":"..." of JSON j; 0 when missing or empty */
static int field(const char *j, const char *name, char *v, int n) {
    char key[16];
    const char *p, *e;
    int k = snprintf(key, sizeof key, "\"%s\":\"", name);
    if (!(p = strstr(j, key)) || !(e = strchr(p += k, '"')) || e == p || e - p >= n) return 0;
    memcpy(v, p, e - p);
    v[e - p] = 0;
    return 1;
}

J(Init, jbyteArray pszServerIp, jint nServerPort) {
    char b[256] = "";
    int n = pszServerIp ? (*env)->GetArrayLength(env, pszServerIp) : 0;
    if (n) (*env)->GetByteArrayRegion(env, pszServerIp, 0, n < 255 ? n : 255, (jbyte *)b);
    if (!*b || nServerPort < 1 || nServerPort > 65535) return -2;
    strcpy(ip, b);
    port = nServerPort;
    return MPC_SUCCESS;
}

J(DevConnect, jstring pszDeviceID, jint nServerPort) {
    char dev[64];
    int i;
    PORT;
    if (!GET(pszDeviceID, dev)) return -2;
    if ((i = find(devs, dev)) < 0 && (i = find(devs, "")) < 0) return -2;
    strcpy(devs[i], dev);
    return MPC_SUCCESS;
}

J(DevDisConnect, jstring pszDeviceID, jint nServerPort) {
    char dev[64];
    int i;
    PORT;
    if (!GET(pszDeviceID, dev)) return -2;
    if ((i = find(devs, dev)) >= 0) devs[i][0] = 0;
    return MPC_SUCCESS;
}

J(LinkDev, jstring pszUserName, jstring pszDeviceID, jstring pszDeviceName, jint nServerPort) {
    char user[64], dev[64];
    int i;
    PORT;
    if (!GET(pszUserName, user) || !GET(pszDeviceID, dev)) return -2;
    for (i = 0; i < N && (strcmp(users[i], user) || strcmp(links[i], dev)); i++);
    if (i == N && (i = find(links, "")) < 0) return -2;
    strcpy(users[i], user);
    strcpy(links[i], dev);
    strcpy(me, user);
    return MPC_SUCCESS;
}

J(LinkDevEx, jstring pszUserName, jstring pszDeviceID, jstring pszDeviceName, jstring pszExtra, jstring pszSpecialKey, jint nServerPort) {
    return Java_com_lib_Mps_MpsClient_LinkDev(env, cls, nTimeout, pszUserName, pszDeviceID, pszDeviceName, nServerPort);
}

/* unbinds account user (NULL: every account) and device dev */
static int unbind(const char *user, const char *dev) {
    int n = 0;
    for (int i = 0; i < N; i++)
        if (!strcmp(links[i], dev) && (!user || !strcmp(users[i], user))) links[i][0] = users[i][0] = 0, n++;
    return n ? MPC_SUCCESS : -3;
}

J(UnlinkDev, jstring pszDeviceID, jint nServerPort) {
    char dev[64];
    PORT;
    return GET(pszDeviceID, dev) ? unbind(me, dev) : -2;
}

J(UnlinkAllAccountsOfDev, jstring pszDeviceID, jint nServerPort) {
    char dev[64];
    PORT;
    return GET(pszDeviceID, dev) ? unbind(NULL, dev) : -2;
}

J(UnlinkDevAbnormal, jstring pszUserName, jstring pszDeviceID, jint nServerPort) {
    char user[64], dev[64];
    PORT;
    return GET(pszUserName, user) && GET(pszDeviceID, dev) ? unbind(user, dev) : -2;
}

J(SendControlData, jstring pszDeviceID, jbyteArray pbyData, jint nDataLen) {
    char dev[64], *b;
    if (!port) return -1;
    if (!GET(pszDeviceID, dev) || !(b = in(env, pbyData, nDataLen))) return -2;
    free(b);
    return find(devs, dev) < 0 ? -3 : MPC_SUCCESS;
}

J(OnRecvAlarmJsonData, jstring pszData, jint iDataLen) {
    struct alarm a = {0};
    char *b;
    int r = -2;
    if (!port) return -1;
    if (!pszData || iDataLen <= 0 || iDataLen > (*env)->GetStringLength(env, pszData)) return -2;
    b = calloc((*env)->GetStringUTFLength(env, pszData) + 1, 1);
    (*env)->GetStringUTFRegion(env, pszData, 0, iDataLen, b);
    if (strlen(b) < sizeof a.json && na < N && field(b, "DevID", a.dev, 64) && field(b, "ID", a.id, 64) && field(b, "Time", a.time, 32)) {
        field(b, "Type", a.type, 64);
        strcpy(a.json, b);
        a.rec = 1; /* with its record video */
        r = find(links, a.dev) < 0 ? -3 : (alarms[na++] = a, MPC_SUCCESS);
    }
    free(b);
    return r;
}

/* JSON array of the alarms from begin's day to end's day, skip left out, at most total */
static int search(JNIEnv *env, jbyteArray pbyData, int nDataLen, int byTime) {
    long long begin, end;
    int total = N, skip = 0;
    char from[16], to[16], *s, *p;
    if (!port) return -1;
    if (!(s = in(env, pbyData, nDataLen))) return -2;
    if (byTime ? sscanf(s, "%lld;%lld;%d;%d", &begin, &end, &total, &skip) != 4 : sscanf(s, "%lld", &begin) != 1) return free(s), -2;
    day(begin, from);
    day(byTime ? end : begin, to);
    p = s;
    *p++ = '[';
    for (int i = 0; i < na && total > 0 && p - s < nDataLen; i++)
        if (strncmp(alarms[i].time, from, 10) >= 0 && strncmp(alarms[i].time, to, 10) <= 0 && skip-- <= 0)
            p += sprintf(p, "%s%s", p - s > 1 ? "," : "", alarms[i].json), total--;
    strcpy(p, "]");
    return out(env, pbyData, nDataLen, s);
}

J(SearchAlarmInfo, jbyteArray pbyData, jint nDataLen) {
    return search(env, pbyData, nDataLen, 0);
}

J(SearchAlarmInfoByTime, jbyteArray pbyData, jint nDataLen) {
    return search(env, pbyData, nDataLen, 1);
}

/* the device's alarms of the type (any if nAll), Time starting with t[0..n), or later than t if n = 0 */
static int count(JNIEnv *env, jstring pszDeviceID, jstring pszAlarmType, int nAll, const char *t, int n) {
    char dev[64], type[64];
    int k = 0;
    if (!GET(pszDeviceID, dev) || (!GET(pszAlarmType, type) && !nAll) || !*t) return -2;
    for (int i = 0; i < na; i++)
        k += !strcmp(alarms[i].dev, dev) && (nAll || !strcmp(alarms[i].type, type))
             && (n ? !strncmp(alarms[i].time, t, n) : strcmp(alarms[i].time, t) > 0);
    return k;
}

J(SearchAlarmByMoth, jstring pszDeviceID, jint nSearchTime, jstring pszAlarmType, jint nAll, jint nServerPort) {
    char month[16];
    PORT;
    day(nSearchTime, month);
    return count(env, pszDeviceID, pszAlarmType, nAll, month, 7);
}

J(SearchAlarmLastTimeByType, jstring pszDeviceID, jstring pszAlarmType, jstring pszLastAlarmTime, jint nAll, jint nServerPort) {
    char last[32] = "";
    PORT;
    GET(pszLastAlarmTime, last);
    return count(env, pszDeviceID, pszAlarmType, nAll, last, 0);
}

J(SearchAlarmPic, jstring pszDeviceID, jbyteArray pbyData, jint nDataLen) {
    char dev[64], *s, *id, *save, *o, *p;
    if (!port) return -1;
    if (!GET(pszDeviceID, dev) || !(s = in(env, pbyData, nDataLen))) return -2;
    p = o = malloc(nDataLen + 80);
    *p = 0;
    for (id = strtok_r(s, ";", &save); id && p - o < nDataLen; id = strtok_r(NULL, ";", &save))
        if (find_alarm(dev, id)) p += sprintf(p, "%s.jpg;", id);
    free(s);
    if (p == o) return free(o), -3;
    return out(env, pbyData, nDataLen, o);
}

JNIEXPORT jstring JNICALL Java_com_lib_Mps_MpsClient_GetAlarmPicURL(JNIEnv *env, jclass cls, jstring pszAlarmPicName) {
    char name[256], url[600];
    if (!port || !GET(pszAlarmPicName, name)) return NULL;
    snprintf(url, sizeof url, "http://%s/alarmpic/%s", ip, name);
    return (*env)->NewStringUTF(env, url);
}

/* the picture is the device's: an empty file */
static int touch(const char *path) {
    FILE *f = fopen(path, "wb");
    return f && !fclose(f);
}

static void *download(void *arg) {
    char (*paths)[512] = arg;
    for (int i = 0; paths[i][0] && !stop; i++) touch(paths[i]);
    free(arg);
    return NULL;
}

/* one picture to file pszPath, or (many) a batch to folder pszPath on a thread */
static int download_images(JNIEnv *env, jstring pszDeviceID, jstring pszAlarmInfo, jstring pszPath, int nPictureNum, int nPicType, int nServerPort, int many) {
    char dev[64], info[4096], path[256], *id, *save, (*paths)[512];
    int n = 0, found = 0;
    PORT;
    if (!GET(pszDeviceID, dev) || !GET(pszAlarmInfo, info) || !GET(pszPath, path) || (nPicType != 1 && nPicType != 2)) return -2;
    if (!many) return !find_alarm(dev, info) ? -3 : touch(path) ? MPC_SUCCESS : -2;
    paths = calloc(N + 1, 512);
    for (id = strtok_r(info, ";", &save); id; id = strtok_r(NULL, ";", &save))
        if (find_alarm(dev, id) && ++found && n < nPictureNum && n < N) snprintf(paths[n++], 512, "%s/%s_%d.jpg", path, id, nPicType);
    if (!found) return free(paths), -3;
    if (batch) pthread_join(worker, NULL);
    stop = 0;
    batch = !pthread_create(&worker, NULL, download, paths);
    return batch ? MPC_SUCCESS : (free(paths), -2);
}

J(DownloadAlarmImage, jstring pszDeviceID, jstring pszAlarmInfo, jstring pszPath, jint nPictureNum, jint nPicType, jint nServerPort) {
    return download_images(env, pszDeviceID, pszAlarmInfo, pszPath, nPictureNum, nPicType, nServerPort, 0);
}

J(DownloadAlarmImages, jstring pszDeviceID, jstring pszAlarmInfo, jstring pszPath, jint nPictureNum, jint nPicType, jint nServerPort) {
    return download_images(env, pszDeviceID, pszAlarmInfo, pszPath, nPictureNum, nPicType, nServerPort, 1);
}

J(StopDownloadAlarmImages, jint nServerPort) {
    PORT;
    if (!batch) return -3;
    stop = 1;
    pthread_join(worker, NULL);
    batch = 0;
    return MPC_SUCCESS;
}

J(GetAlarmRecordUrl, jstring pszDeviceID, jstring pszAlarmInfo, jint nServerPort) {
    char dev[64], id[64];
    struct alarm *a;
    PORT;
    if (!GET(pszDeviceID, dev) || !GET(pszAlarmInfo, id)) return -2;
    return (a = find_alarm(dev, id)) && a->rec ? MPC_SUCCESS : -3;
}

J(DeleteMediaFile, jstring pszDeviceID, jstring pszFileID, jstring pszRecordTime, jint nServerPort) {
    char dev[64], id[64], t[32];
    struct alarm *a;
    PORT;
    if (!GET(pszDeviceID, dev) || !GET(pszFileID, id) || !GET(pszRecordTime, t)) return -2;
    if (!(a = find_alarm(dev, id)) || strcmp(a->time, t) || !a->rec) return -3;
    a->rec = 0;
    return MPC_SUCCESS;
}

J(Delete, jstring pszDeviceID, jstring pszTime, jint nServerPort) {
    char dev[64], t[32];
    int i, k = 0;
    PORT;
    if (!GET(pszDeviceID, dev) || !GET(pszTime, t)) return -2;
    for (i = 0; i < na; i++)
        if (strcmp(alarms[i].dev, dev) || strcmp(alarms[i].time, t)) alarms[k++] = alarms[i];
    i = na - k;
    na = k;
    return i ? MPC_SUCCESS : -3;
}
