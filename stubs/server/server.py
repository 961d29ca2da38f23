#!/usr/bin/env python3
"""Stand-in for the app's template server, which cannot be had: answers the app's requests on
127.0.0.1 ports 3007 and 3012 from the small catalogue below. At start it makes its media with
ffmpeg (once, into MEDIA_DIR): a poster, a preview video and a template video for every video,
an image for every category, the default slot images and black.png.

  GET /getcat/                               categories
  GET /getcat/<category>/<page>              the videos of that page
  GET /getcat/<category>/<page>/<video>      the video's template: slots and ffmpeg commands
  GET /getcat/.../<file with an extension>   a media file
"""
import json
import os
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

PORTS = (3007, 3012)
MEDIA_DIR = os.environ.get("MEDIA_DIR", "/tmp/videostatus-server-media")
PER_PAGE = 4
SIZE = "270x490"
DURATION = 3
KEY = "0x00FF00"
FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"
# category: (colour of its templates, number of videos)
CATALOGUE = {"Love": ("0xE91E63", 10), "Birthday": ("0x3F51B5", 16)}
SLOT_COLOURS = ("0xFF9800", "0x9C27B0", "0x009688")


def videos(category):
    colour, count = CATALOGUE[category]
    return [{"name": "%s_%d" % (category, i + 1), "page": i // PER_PAGE + 1, "slots": 2 + i % 2,
             "colour": colour} for i in range(count)]


def pages(category):
    return (CATALOGUE[category][1] + PER_PAGE - 1) // PER_PAGE


def ffmpeg(*args):
    subprocess.run(["ffmpeg", "-v", "error", "-y", *args], check=True)


def frame(colour, window, out, text=""):
    """A video: a coloured frame around a window of the given colour, with a moving white square
    and the text in the window."""
    words = ",drawtext=fontfile=%s:text=%s:fontsize=36:x=(w-tw)/2:y=(h-th)/2" % (FONT, text) if text else ""
    ffmpeg("-f", "lavfi", "-i", "color=c=%s:s=%s:d=%d:r=15" % (window, SIZE, DURATION),
           "-f", "lavfi", "-i", "color=c=white:s=30x30:r=15",
           "-filter_complex", "[0]drawbox=w=iw:h=70:c=%s:t=fill,drawbox=y=ih-70:w=iw:h=70:c=%s:t=fill%s[f];"
           "[f][1]overlay=x='mod(t*90,W)':y=20:shortest=1,format=yuv420p" % (colour, colour, words), out)


def make_media():
    os.makedirs(MEDIA_DIR, exist_ok=True)
    image = lambda colour, name: ffmpeg("-f", "lavfi", "-i", "color=c=%s:s=%s" % (colour, SIZE),
                                        "-frames:v", "1", os.path.join(MEDIA_DIR, name))
    image("black", "black.png")
    for i, colour in enumerate(SLOT_COLOURS):
        image(colour, "default%d.png" % (i + 1))
    for category, (colour, _) in CATALOGUE.items():
        image(colour, category + ".png")
        for video in videos(category):
            name = os.path.join(MEDIA_DIR, video["name"])
            if not os.path.exists(name + ".png"):
                frame(colour, KEY, name + "_template.mp4")
                frame(colour, "0xEEEEEE", name + "_preview.mp4", video["name"])
                ffmpeg("-i", name + "_preview.mp4", "-frames:v", "1", name + ".png")


def template(video, base):
    """The editor runs ff_cmd_user, ff_cmd_video and ff_cmd in turn: the photos one after the other
    on black, then the template at the size and length, then the template keyed over the photos."""
    slots = video["slots"]
    inputs = " ".join("-i {image%d}" % (k + 1) for k in range(slots))
    graph = "[0]scale=s={video_resolution},setsar=1[s0];"
    for k in range(1, slots + 1):
        start, end = (k - 1) * DURATION / slots, k * DURATION / slots
        graph += "[%d]scale=s={video_resolution},setsar=1[p%d];[s%d][p%d]overlay=enable='between(t,%g,%g)'" % (
            k, k, k - 1, k, start, end)
        graph += "[s%d];" % k if k < slots else ",format=yuv420p"
    return {
        "total_image": str(slots),
        "image_list": ",".join("%s/getcat/default%d.png" % (base, k + 1) for k in range(slots)),
        "image_ratio": "540:980",
        "video_resolution": SIZE,
        "duration": str(DURATION),
        "colorkey_rand": KEY,
        "ff_cmd_user": "-y -loop 1 -framerate 15 -t {duration} -i {blackpath} %s -filter_complex %s -t {duration} {user}"
                       % (inputs, graph),
        "ff_cmd_video": "-y -i {picturePath} -t {duration} -vf scale=s={video_resolution},setsar=1 -an {video}",
        "ff_cmd": "-y -i {user} -i {video} -filter_complex [1]colorkey={colorkey_rand}:0.3:0.1[k];[0][k]overlay,format=yuv420p"
                  " -t {duration} {output}",
    }


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        base = "http://" + self.headers.get("Host", "127.0.0.1:3007")
        parts = [unquote(p) for p in self.path.split("?")[0].split("/") if p]
        if not parts or parts[0] != "getcat":
            return self.send_error(404)
        parts = parts[1:]
        if parts and "." in parts[-1]:
            return self.send_file(parts[-1])
        if not parts:
            return self.send_json([{"category": c, "cat_image": c + ".png", "total_page": str(pages(c))}
                                   for c in CATALOGUE])
        if parts[0] not in CATALOGUE or len(parts) not in (2, 3) or not parts[1].isdigit():
            return self.send_error(404)
        page = [v for v in videos(parts[0]) if v["page"] == int(parts[1])]
        if len(parts) == 2:
            return self.send_json([{"name": v["name"], "blackImage": base.rsplit(":", 1)[0] + ":3012/getcat/New/black.png",
                                    "image": "%s/getcat/%s.png" % (base, v["name"]),
                                    "video": "%s/getcat/%s_preview.mp4" % (base, v["name"]),
                                    "editVideo": "%s/getcat/%s_template.mp4" % (base, v["name"]),
                                    "page": str(v["page"])} for v in page])
        match = [v for v in page if len(parts) == 3 and v["name"] == parts[2]]
        if match:
            return self.send_json(template(match[0], base))
        self.send_error(404)

    def send_json(self, value):
        self.send_body(json.dumps(value).encode(), "application/json")

    def send_file(self, name):
        path = os.path.join(MEDIA_DIR, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.send_body(f.read(), "video/mp4" if name.endswith(".mp4") else "image/png")

    def send_body(self, body, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, format, *args):
        sys.stderr.write("stub server: %s\n" % (format % args))


if __name__ == "__main__":
    make_media()
    servers = [ThreadingHTTPServer(("127.0.0.1", port), Handler) for port in PORTS]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stub server: listening on 127.0.0.1 ports %s" % ", ".join(map(str, PORTS)), flush=True)
    servers[0].serve_forever()
