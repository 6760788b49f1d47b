#!/usr/bin/env python3
"""Stand-in for the maker's live, download, share and log servers (the domains DomainConfig names).

Serves on 127.0.0.1 what the app and the SoManager stand-in ask of those domains, built from a data
file (default: live_data.json beside this file; its format is described in the README):

  /240738/domain.json   the four domains, all pointing at this server (bare host:port)
  /list.vst?ver=N       the channel database (SQLite, gzipped); an empty body when N is current
  /top                  hot channels  {"list":[{"vid":..}]}
  /config.json          the engine's configuration (SoManagerUtil reads it at start)
  /share/<code>         the channels of a share code (404 when unknown)
  /location             where the client is (NetworkInfo2)
  /img/<name>.png       a small picture; /apk/<name>.apk  a small package
  /play/..., /p2p/...   live, time-shift, playback and P2P streams: some bytes of MPEG-TS
  /dead/...             the address of a source that is down (kind "dead"): 404
  /logs/, /log/, /report, /stats, /tv/ott...   reports and logs: accepted and logged
                        (POST /log/upload answers {"code":0,"ticket":..}); GET /reports lists them

usage: python3 live_server.py [--port N] [datafile]
"""
import argparse
import gzip
import hashlib
import io
import json
import os
import sqlite3
import struct
import sys
import threading
import time
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

REPORT_PREFIXES = ("/logs/", "/log/", "/report", "/stats", "/tv/ott")

reports = []
reports_lock = threading.Lock()


def fill(value, base):
    """Replaces {base} in every string of a JSON value with this server's http://host:port."""
    if isinstance(value, str):
        return value.replace("{base}", base)
    if isinstance(value, list):
        return [fill(v, base) for v in value]
    if isinstance(value, dict):
        return {k: fill(v, base) for k, v in value.items()}
    return value


def source_urls(ch, base, host):
    """The channel's live sources as the database lists them, in the data file's order."""
    vid, urls = ch["vid"], []
    for i, kind in enumerate(ch.get("sources", []), 1):
        if kind == "vst":
            urls.append("vst://%s/%d" % (vid, i))
        elif kind == "vjms":
            urls.append("vjms://%s/%s/%d" % (host, vid, i))
        elif kind == "cntv":
            urls.append("%s/play/cntv/%s/%d.m3u8" % (base, vid, i))
        elif kind == "dead":
            urls.append("%s/dead/%s/%d.ts" % (base, vid, i))
        else:
            urls.append("%s/play/live/%s/%d.ts" % (base, vid, i))
    return urls


def build_db(data, base, host):
    db = sqlite3.connect(":memory:")
    db.executescript("""
        create table vst_ver (vst_ver integer);
        create table vst_tvdata (vst_vid text, vst_num integer, vst_diff text, vst_cat text, vst_title text,
            vst_epgid integer, vst_backid integer, vst_area text, vst_qxd text, vst_urllist text, vst_tsurl text,
            vst_show text, vst_status integer, vst_shop integer, vst_sort integer, vst_initials text,
            vst_tvbackurl text, vst_hide integer, vst_epgcode text, vst_showarea text, vst_blockarea text);
        create table vst_tvitem (vst_id integer, vst_name text, vst_diff text, vst_short_name text, vst_logo text,
            vst_logo_start_time integer, vst_logo_end_time integer, vst_ban_channel text, vst_sort text);
    """)
    diff = "|".join(data.get("package_codes", []))
    db.execute("insert into vst_ver values (?)", (data["db_version"],))
    for sort, ch in enumerate(data["channels"]):
        ts = ["%s/play/ts/%s/%d.ts" % (base, ch["vid"], i) for i in range(1, ch.get("timeshift", 0) + 1)]
        db.execute("insert into vst_tvdata values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", (
            ch["vid"], ch["num"], diff, "#".join(ch["types"]), ch["title"], 1 if ch.get("epg") else 0,
            1 if ch.get("playback") else 0, ch.get("area", ""), ch.get("qxd", ""),
            "#".join(source_urls(ch, base, host)), "#".join(ts), ch.get("show", ""), 1,
            1 if ch.get("shop") else 0, sort, ch.get("initials", ""),
            "",
            1 if ch.get("hide_in_all") else 0, ch["vid"], ch.get("show_area", ""), ch.get("block_area", "")))
    for t in data["types"]:
        db.execute("insert into vst_tvitem values (?,?,?,?,?,?,?,?,?)", (
            t["id"], t["name"], diff, t.get("short_name", t["name"]), t.get("logo", ""),
            t.get("logo_start", 0), t.get("logo_end", 0), t.get("ban_channel", ""), t.get("sort", "")))
    db.commit()
    raw = db.serialize()
    db.close()
    body = gzip.compress(raw, 6, mtime=0)
    # the app takes a body of 1 KiB or less for "no newer database": a tiny one goes out uncompressed inside gzip
    return body if len(body) > 1024 else gzip.compress(raw, 0, mtime=0)


def engine_config(data, base):
    """{down}/config.json: what the SoManager stand-in works from."""
    conf = fill(data.get("engine", {}), base)
    conf["db"] = {"uptime": data["db_version"], "url": "%s/list.vst" % base}
    conf["play"] = {"vst": base + "/play/live/{vid}/{index}.ts",
                    "back": base + "/play/back/{vid}.ts?start={start}&end={end}"}
    conf["utc_offset_hours"] = data.get("utc_offset_hours", 8)
    conf["schedules"] = data.get("schedules", {})
    conf["channels"] = {ch["vid"]: {"schedule": ch.get("schedule", ""), "epg": bool(ch.get("epg")),
                                    "playback": bool(ch.get("playback")), "num": ch["num"], "title": ch["title"]}
                        for ch in data["channels"]}
    up = data.get("update")
    if up:
        apk = apk_body(up["apk"])
        conf["update"] = {"vercode": up["vercode"], "vername": up["vername"], "desc": up.get("desc", ""),
                          "must": bool(up.get("must")), "icon": fill(up.get("icon", ""), base),
                          "url": ["%s/apk/%s" % (base, up["apk"])], "md5": hashlib.md5(apk).hexdigest()}
    return conf


def png_body(name):
    """A 32x32 solid PNG whose colour follows from the name."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    row = b"\x00" + bytes([r, g, b]) * 32
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 32)) + chunk(b"IEND", b""))


def apk_body(name):
    """A small zip laid out like a package: a manifest and an empty dex, the same bytes for a name."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        for entry, body in (("AndroidManifest.xml", name.encode()), ("classes.dex", b"dex\n035\x00")):
            info = zipfile.ZipInfo(entry, (1980, 1, 1, 0, 0, 0))
            z.writestr(info, body)
    return buf.getvalue()


def stream_body(path):
    """Some MPEG-TS packets (null PID), enough for a player to read."""
    packet = b"\x47\x1f\xff\x10" + path.encode()[:184].ljust(184, b"\xff")
    return packet * 64


class Handler(BaseHTTPRequestHandler):
    data = None
    protocol_version = "HTTP/1.1"

    def base(self):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return host, "http://" + host

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def record(self, path, query):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length else ""
        entry = {"time": int(time.time() * 1000), "method": self.command, "path": path,
                 "query": {k: v[-1] for k, v in query.items()}, "body": body}
        with reports_lock:
            reports.append(entry)
            ticket = "LOG-%06d" % len(reports)
        sys.stderr.write("report %s\n" % json.dumps(entry, ensure_ascii=False))
        return ticket

    def do_HEAD(self):
        self.do_GET()

    def do_POST(self):
        path = urlsplit(self.path).path
        if path.startswith(REPORT_PREFIXES):
            ticket = self.record(path, parse_qs(urlsplit(self.path).query))
            return self.send(200, {"code": 0, "ticket": ticket})
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.send(404, {"code": 404})

    def do_GET(self):
        url = urlsplit(self.path)
        path, query = url.path, parse_qs(url.query)
        host, base = self.base()
        data = self.data
        if path == "/240738/domain.json":
            return self.send(200, {"domain": [{"live": host, "down": host, "share": host, "log": host}]})
        if path == "/list.vst":
            ver = int((query.get("ver") or ["0"])[0] or 0)
            if ver >= data["db_version"]:
                return self.send(200, b"", "application/octet-stream")
            return self.send(200, build_db(data, base, host), "application/octet-stream")
        if path == "/top":
            return self.send(200, {"list": [{"vid": v} for v in data.get("hot", [])]})
        if path == "/config.json":
            return self.send(200, engine_config(data, base))
        if path.startswith("/share/"):
            share = data.get("share_codes", {}).get(path[len("/share/"):])
            return self.send(200, fill(share, base)) if share else self.send(404, {"code": 404})
        if path == "/location":
            return self.send(200, dict(data.get("location", {}), ip=self.client_address[0]))
        if path.startswith("/img/") and path.endswith(".png"):
            return self.send(200, png_body(path), "image/png")
        if path.startswith("/apk/") and path.endswith(".apk"):
            return self.send(200, apk_body(path[len("/apk/"):]), "application/vnd.android.package-archive")
        if path.startswith(("/play/", "/p2p/")):
            return self.send(200, stream_body(path), "video/mp2t")
        if path == "/reports":
            with reports_lock:
                return self.send(200, list(reports))
        if path.startswith(REPORT_PREFIXES):
            self.record(path, query)
            return self.send(200, {"code": 0})
        self.send(404, {"code": 404})

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="stand-in live server")
    parser.add_argument("--port", type=int, default=8808)
    parser.add_argument("datafile", nargs="?", default=os.path.join(here, "live_data.json"))
    args = parser.parse_args()
    with open(args.datafile, encoding="utf-8") as f:
        Handler.data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    sys.stderr.write("live server on http://127.0.0.1:%d (%s)\n" % (args.port, args.datafile))
    server.serve_forever()


if __name__ == "__main__":
    main()
