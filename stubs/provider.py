#!/usr/bin/env python3
"""Stand-in for an IPTV provider: M3U playlists, an XMLTV guide, the Xtream Codes
player_api.php API and the streams they list, all served from the catalogue in a data folder.

Usage: python3 stubs/provider.py PORT DATA_FOLDER   (DATA_FOLDER holds catalogue.json)

Media are made with ffmpeg at start from the catalogue's "media" entries; live streams loop
them for as long as a client reads. Logos and posters are drawn as one-shape PNGs on request.
"""
import gzip
import json
import os
import shutil
import signal
import struct
import subprocess
import sys
import tempfile
import threading
import time
import zlib
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlsplit
from xml.sax.saxutils import escape, quoteattr

PORT = int(sys.argv[1])
CATALOGUE = json.load(open(os.path.join(sys.argv[2], "catalogue.json"), encoding="utf-8"))
WORK = tempfile.mkdtemp(prefix="provider-")
STARTED = time.time()

ACCOUNTS = {a["username"]: a for a in CATALOGUE["accounts"]}
CHANNELS = {str(c["id"]): c for c in CATALOGUE["channels"]}
MOVIES = {str(m["id"]): m for m in CATALOGUE["movies"]}
EPISODES = {}  # episode id -> (series, season number, episode number, episode)
for show in CATALOGUE["series"]:
    for season in show["seasons"]:
        for n, ep in enumerate(season["episodes"], 1):
            EPISODES[str(ep["id"])] = (show, season["number"], n, ep)

lock = threading.Lock()
open_streams = {}   # username -> streams being sent right now
hls_viewers = {}    # (username, client, stream id) -> time of the last playlist request
hls_encoders = {}   # stream id -> (ffmpeg process, folder)


def make_media():
    """One file per media entry and container: .ts (live), .mkv and .mp4 (VOD)."""
    for name, m in CATALOGUE["media"].items():
        secs = str(m["seconds"])
        args = ["-f", "lavfi", "-i", f"{m['video']}=size=320x180:rate=25"]
        for hz in m["tones"]:
            args += ["-f", "lavfi", "-i", f"sine=frequency={hz}"]
        maps = ["-map", "0:v"] + sum((["-map", f"{i + 1}:a"] for i in range(len(m["tones"]))), [])
        meta = sum(([f"-metadata:s:a:{i}", f"language={lang}"] for i, lang in enumerate(m.get("languages", []))), [])
        codecs = ["-c:v", "libx264", "-preset", "ultrafast", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-b:a", "64k"]
        for ext in ("ts", "mkv", "mp4"):
            extra, smap = [], []
            sub = m.get("subtitles")
            if sub and ext != "ts":
                srt = os.path.join(WORK, f"{name}.srt")
                step = m["seconds"] / len(sub["lines"])
                with open(srt, "w", encoding="utf-8") as f:
                    for i, line in enumerate(sub["lines"]):
                        f.write(f"{i + 1}\n{srt_time(i * step)} --> {srt_time((i + 1) * step)}\n{line}\n\n")
                extra = ["-i", srt]
                smap = ["-map", f"{len(m['tones']) + 1}:s", "-c:s", "srt" if ext == "mkv" else "mov_text",
                        "-metadata:s:s:0", f"language={sub['language']}"]
            subprocess.run(["ffmpeg", "-v", "error", "-y"] + args + extra + ["-t", secs] + maps + smap + codecs + meta
                           + [os.path.join(WORK, f"{name}.{ext}")], check=True)


def srt_time(s):
    ms = int(s * 1000)
    return f"{ms // 3600000:02}:{ms // 60000 % 60:02}:{ms // 1000 % 60:02},{ms % 1000:03}"


def png(width, height, shape, colour):
    """A PNG of one shape in [colour] on a light background."""
    fg = bytes(int(colour[i:i + 2], 16) for i in (1, 3, 5))
    bg = b"\xee\xee\xee"
    rows = []
    for y in range(height):
        row = bytearray(b"\x00")
        for x in range(width):
            u, v = (x + 0.5) / width, (y + 0.5) / height
            if shape == "circle":
                inside = (u - 0.5) ** 2 * width * width + (v - 0.5) ** 2 * height * height <= (0.4 * min(width, height)) ** 2
            elif shape == "triangle":
                inside = 0.15 <= v <= 0.85 and abs(u - 0.5) <= (v - 0.15) * 0.5
            else:
                inside = 0.2 <= u <= 0.8 and 0.2 <= v <= 0.8
            row += fg if inside else bg
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def programmes():
    """Each channel's programme list repeated from six hours before now to a day after."""
    start = datetime.now(timezone.utc).replace(minute=0, second=0, microsecond=0) - timedelta(hours=6)
    end = start + timedelta(hours=30)
    for c in CATALOGUE["channels"]:
        t, i = start, 0
        while t < end:
            p = c["programmes"][i % len(c["programmes"])]
            stop = t + timedelta(minutes=p["minutes"])
            yield c, p, t, stop
            t, i = stop, i + 1


def xmltv():
    fmt = "%Y%m%d%H%M%S +0000"
    out = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="provider stand-in">']
    for c in CATALOGUE["channels"]:
        out.append(f'  <channel id={quoteattr(c["epg_id"])}><display-name>{escape(c["name"])}</display-name></channel>')
    for c, p, start, stop in programmes():
        out.append(f'  <programme channel={quoteattr(c["epg_id"])} start="{start.strftime(fmt)}" stop="{stop.strftime(fmt)}">'
                   f'<title>{escape(p["title"])}</title><desc>{escape(p["desc"])}</desc></programme>')
    out.append("</tv>")
    return ("\n".join(out) + "\n").encode("utf-8")


def m3u(base, user, pw, output):
    lines = [f'#EXTM3U url-tvg="{base}/xmltv.php?username={quote(user)}&password={quote(pw)}"']
    cats = {kind: {c["id"]: c["name"] for c in CATALOGUE["categories"][kind]} for kind in CATALOGUE["categories"]}
    for c in CATALOGUE["channels"]:
        lines.append(f'#EXTINF:-1 tvg-id="{c["epg_id"]}" tvg-name="{c["name"]}" tvg-logo="{base}/images/channel/{c["id"]}.png" '
                     f'group-title="{cats["live"][c["category"]]}",{c["name"]}')
        lines.append(f"{base}/live/{user}/{pw}/{c['id']}.{output}")
    for m in CATALOGUE["movies"]:
        lines.append(f'#EXTINF:-1 tvg-id="" tvg-name="{m["name"]}" tvg-logo="{base}/images/movie/{m["id"]}.png" '
                     f'group-title="{cats["movie"][m["category"]]}",{m["name"]}')
        lines.append(f"{base}/movie/{user}/{pw}/{m['id']}.{m['ext']}")
    for eid, (show, season, n, ep) in EPISODES.items():
        title = f"{show['name']} S{season:02}E{n:02} {ep['title']}"
        lines.append(f'#EXTINF:-1 tvg-id="" tvg-name="{title}" tvg-logo="{base}/images/series/{show["id"]}.png" '
                     f'group-title="{cats["series"][show["category"]]}",{title}')
        lines.append(f"{base}/series/{user}/{pw}/{eid}.{ep['ext']}")
    return ("\n".join(lines) + "\n").encode("utf-8")


def active_cons(user):
    now = time.time()
    with lock:
        for key in [k for k, t in hls_viewers.items() if now - t > 15]:
            del hls_viewers[key]
        return open_streams.get(user, 0) + sum(1 for k in hls_viewers if k[0] == user)


def user_info(user, pw, base):
    a = ACCOUNTS[user]
    return {
        "user_info": {
            "username": user, "password": pw, "message": "", "auth": 1, "status": a["status"],
            "exp_date": str(int(STARTED + a["days_left"] * 86400)), "is_trial": "0",
            "active_cons": str(active_cons(user)), "created_at": str(int(STARTED - 86400 * 100)),
            "max_connections": str(a["max_connections"]), "allowed_output_formats": ["m3u8", "ts"],
        },
        "server_info": {
            "url": urlsplit(base).hostname, "port": str(PORT), "server_protocol": "http",
            "timezone": "UTC", "timestamp_now": int(time.time()),
            "time_now": datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S"),
        },
    }


def info_of(item, image):
    return {
        "name": item["name"], "plot": item["plot"], "genre": item["genre"], "cast": item["cast"],
        "director": item["director"], "releasedate": item["released"], "rating": item["rating"],
        "cover_big": image, "movie_image": image, "backdrop_path": [image], "youtube_trailer": "",
    }


def duration(item):
    s = CATALOGUE["media"][item["media"]]["seconds"]
    return f"{s // 3600:02}:{s // 60 % 60:02}:{s % 60:02}"


def api(action, q, base, user, pw):
    cats = CATALOGUE["categories"]
    wanted = q.get("category_id")
    if action is None:
        return user_info(user, pw, base)
    if action in ("get_live_categories", "get_vod_categories", "get_series_categories"):
        kind = {"get_live_categories": "live", "get_vod_categories": "movie", "get_series_categories": "series"}[action]
        return [{"category_id": c["id"], "category_name": c["name"], "parent_id": 0} for c in cats[kind]]
    if action == "get_live_streams":
        return [{"num": i + 1, "name": c["name"], "stream_type": "live", "stream_id": c["id"],
                 "stream_icon": f"{base}/images/channel/{c['id']}.png", "epg_channel_id": c["epg_id"],
                 "added": str(int(STARTED)), "category_id": c["category"], "custom_sid": "", "tv_archive": 0,
                 "direct_source": "", "tv_archive_duration": 0}
                for i, c in enumerate(CATALOGUE["channels"]) if wanted in (None, c["category"])]
    if action == "get_vod_streams":
        return [{"num": i + 1, "name": m["name"], "stream_type": "movie", "stream_id": m["id"],
                 "stream_icon": f"{base}/images/movie/{m['id']}.png", "rating": m["rating"],
                 "rating_5based": round(float(m["rating"]) / 2, 1), "added": str(m["added"]),
                 "category_id": m["category"], "container_extension": m["ext"], "custom_sid": "", "direct_source": ""}
                for i, m in enumerate(CATALOGUE["movies"]) if wanted in (None, m["category"])]
    if action == "get_series":
        return [{"num": i + 1, "name": s["name"], "series_id": s["id"], "cover": f"{base}/images/series/{s['id']}.png",
                 "plot": s["plot"], "cast": s["cast"], "director": s["director"], "genre": s["genre"],
                 "releaseDate": s["released"], "last_modified": str(s["added"]), "rating": s["rating"],
                 "rating_5based": round(float(s["rating"]) / 2, 1),
                 "backdrop_path": [f"{base}/images/series/{s['id']}.png"], "youtube_trailer": "",
                 "episode_run_time": "1", "category_id": s["category"]}
                for i, s in enumerate(CATALOGUE["series"]) if wanted in (None, s["category"])]
    if action == "get_vod_info":
        m = MOVIES.get(q.get("vod_id", ""))
        if m is None:
            return {"info": [], "movie_data": []}
        info = info_of(m, f"{base}/images/movie/{m['id']}.png")
        info.update(duration=duration(m), duration_secs=CATALOGUE["media"][m["media"]]["seconds"])
        return {"info": info, "movie_data": {"stream_id": m["id"], "name": m["name"], "added": str(m["added"]),
                                             "category_id": m["category"], "container_extension": m["ext"]}}
    if action == "get_series_info":
        s = next((s for s in CATALOGUE["series"] if str(s["id"]) == q.get("series_id")), None)
        if s is None:
            return {"seasons": [], "info": [], "episodes": []}
        image = f"{base}/images/series/{s['id']}.png"
        episodes = {}
        for eid, (show, season, n, ep) in EPISODES.items():
            if show is s:
                episodes.setdefault(str(season), []).append({
                    "id": eid, "episode_num": n, "title": f"{s['name']} - S{season:02}E{n:02} - {ep['title']}",
                    "container_extension": ep["ext"], "season": season,
                    "info": {"plot": f"{ep['title']}.", "duration": duration(ep), "movie_image": image}})
        seasons = [{"season_number": x["number"], "name": f"Season {x['number']}",
                    "episode_count": len(x["episodes"]), "cover": image} for x in s["seasons"]]
        return {"seasons": seasons, "info": info_of(s, image), "episodes": episodes}
    return []


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send(self, code, body, kind="application/json", extra=None):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        base = f"http://{self.headers.get('Host', f'127.0.0.1:{PORT}')}"
        parts = [p for p in url.path.split("/") if p]
        user, pw = q.get("username", ""), q.get("password", "")
        known = user in ACCOUNTS and ACCOUNTS[user]["password"] == pw
        if url.path == "/player_api.php":
            # A wrong login is answered the way Xtream servers do: 200 with auth 0.
            return self.send(200, api(q.get("action"), q, base, user, pw) if known else {"user_info": {"auth": 0}})
        if url.path in ("/get.php", "/playlist.m3u"):
            if url.path == "/playlist.m3u":
                user, pw, known = CATALOGUE["accounts"][0]["username"], CATALOGUE["accounts"][0]["password"], True
            if not known:
                return self.send(401, b"Invalid username or password\n", "text/plain")
            return self.send(200, m3u(base, user, pw, "m3u8" if q.get("output") == "m3u8" else "ts"), "audio/x-mpegurl")
        if url.path in ("/xmltv.php", "/epg.xml", "/epg.xml.gz"):
            if url.path == "/xmltv.php" and not known:
                return self.send(401, b"Invalid username or password\n", "text/plain")
            body = xmltv()
            if url.path.endswith(".gz"):
                return self.send(200, gzip.compress(body), "application/gzip")
            return self.send(200, body, "application/xml")
        if len(parts) == 3 and parts[0] == "images" and parts[2].endswith(".png"):
            table = {"channel": (CHANNELS, "logo", 64, 64), "movie": (MOVIES, "poster", 120, 180),
                     "series": ({str(s["id"]): s for s in CATALOGUE["series"]}, "cover", 120, 180)}.get(parts[1])
            item = table and table[0].get(parts[2][:-4])
            if not item:
                return self.send(404, {"error": "not found"})
            look = item[table[1]]
            return self.send(200, png(table[2], table[3], look["shape"], look["color"]), "image/png",
                             {"Cache-Control": "max-age=86400"})
        if len(parts) in (4, 5) and parts[0] in ("live", "movie", "series"):
            if not (parts[1] in ACCOUNTS and ACCOUNTS[parts[1]]["password"] == parts[2]):
                return self.send(401, b"Invalid username or password\n", "text/plain")
            stream_id, _, ext = parts[3].partition(".")
            if parts[0] == "live":
                if stream_id not in CHANNELS:
                    return self.send(404, b"No such stream\n", "text/plain")
                if len(parts) == 5:
                    return self.hls_segment(stream_id, parts[4])
                if ext == "m3u8":
                    return self.hls_playlist(parts[1], stream_id)
                return self.live_ts(parts[1], CHANNELS[stream_id])
            item = MOVIES.get(stream_id) if parts[0] == "movie" else (EPISODES.get(stream_id) or [None] * 4)[3]
            if item is None or len(parts) != 4:
                return self.send(404, b"No such stream\n", "text/plain")
            return self.file(parts[1], os.path.join(WORK, f"{item['media']}.{ext}"))
        self.send(404, {"error": "not found", "path": url.path})

    def counted(self, user, send):
        with lock:
            open_streams[user] = open_streams.get(user, 0) + 1
        try:
            send()
        except (BrokenPipeError, ConnectionResetError):
            pass
        finally:
            with lock:
                open_streams[user] -= 1

    def live_ts(self, user, channel):
        """The channel's media looped at its own pace, with running timestamps, until the client leaves."""
        self.send_response(200)
        self.send_header("Content-Type", "video/mp2t")
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True
        if self.command == "HEAD":
            return

        def send():
            proc = subprocess.Popen(["ffmpeg", "-v", "error", "-re", "-stream_loop", "-1", "-i",
                                     os.path.join(WORK, f"{channel['media']}.ts"), "-map", "0", "-c", "copy",
                                     "-f", "mpegts", "pipe:1"], stdout=subprocess.PIPE)
            try:
                while chunk := proc.stdout.read(188 * 64):
                    self.wfile.write(chunk)
            finally:
                proc.kill()
                proc.wait()
        self.counted(user, send)

    def hls_playlist(self, user, stream_id):
        """A live HLS playlist; one looping segmenter per channel starts on the first request."""
        with lock:
            if stream_id not in hls_encoders:
                folder = os.path.join(WORK, f"hls-{stream_id}")
                os.makedirs(folder)
                media = os.path.join(WORK, f"{CHANNELS[stream_id]['media']}.ts")
                proc = subprocess.Popen(["ffmpeg", "-v", "error", "-re", "-stream_loop", "-1", "-i", media, "-map", "0",
                                         "-c", "copy", "-f", "hls", "-hls_time", "2", "-hls_list_size", "5",
                                         "-hls_flags", "delete_segments", os.path.join(folder, "index.m3u8")])
                hls_encoders[stream_id] = (proc, folder)
            folder = hls_encoders[stream_id][1]
            hls_viewers[(user, self.client_address[0], stream_id)] = time.time()
        index = os.path.join(folder, "index.m3u8")
        for _ in range(100):
            if os.path.exists(index):
                break
            time.sleep(0.1)
        else:
            return self.send(503, b"Stream is starting\n", "text/plain")
        text = open(index, encoding="utf-8").read()
        body = "\n".join(f"{stream_id}/{line}" if line.endswith(".ts") else line for line in text.splitlines())
        self.send(200, (body + "\n").encode("utf-8"), "application/vnd.apple.mpegurl")

    def hls_segment(self, stream_id, name):
        path = os.path.join(hls_encoders[stream_id][1], os.path.basename(name)) if stream_id in hls_encoders else ""
        if not os.path.isfile(path):
            return self.send(404, b"No such segment\n", "text/plain")
        self.send(200, open(path, "rb").read(), "video/mp2t")

    def file(self, user, path):
        """A media file, with byte ranges so players can seek."""
        if not os.path.isfile(path):
            return self.send(404, b"No such file\n", "text/plain")
        size = os.path.getsize(path)
        start, end = 0, size - 1
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes="):
            a, _, b = rng[6:].split(",")[0].partition("-")
            start, end = (int(a), int(b) if b else size - 1) if a else (size - int(b), size - 1)
            if start >= size:
                return self.send(416, b"", "text/plain", {"Content-Range": f"bytes */{size}"})
            end = min(end, size - 1)
        self.send_response(206 if rng else 200)
        self.send_header("Content-Type", {"mkv": "video/x-matroska", "mp4": "video/mp4"}.get(path.rsplit(".", 1)[1], "video/mp2t"))
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if rng:
            self.send_header("Content-Range", f"bytes {start}-{end}/{size}")
        self.end_headers()
        if self.command == "HEAD":
            return

        def send():
            with open(path, "rb") as f:
                f.seek(start)
                left = end - start + 1
                while left > 0 and (chunk := f.read(min(65536, left))):
                    self.wfile.write(chunk)
                    left -= len(chunk)
        self.counted(user, send)


def main():
    if shutil.which("ffmpeg") is None:
        sys.exit("ffmpeg is needed to make the media (apt-get install ffmpeg)")
    make_media()
    server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
    server.daemon_threads = True
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print(f"Provider stand-in on http://127.0.0.1:{PORT}  (media in {WORK})", flush=True)
    first = CATALOGUE["accounts"][0]
    print(f"  M3U:    http://127.0.0.1:{PORT}/get.php?username={first['username']}&password={first['password']}&type=m3u_plus&output=ts", flush=True)
    print(f"  Xtream: server http://127.0.0.1:{PORT}  username {first['username']}  password {first['password']}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        for proc, _ in hls_encoders.values():
            proc.kill()
        shutil.rmtree(WORK, ignore_errors=True)


if __name__ == "__main__":
    main()
