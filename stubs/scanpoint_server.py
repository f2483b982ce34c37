#!/usr/bin/env python3
"""Stand-in for the app's scan server (scanpoint.url), which cannot be had here.

Listens on loopback only and keeps its tables in memory: the users who may log in, the QR clocks
(the codes posted at doors), the recorded scans and the notification table. Each answer is JSON
{"status": 0 or 1, "message": "..."}; each recorded scan and notification change is printed.

    python3 stubs/scanpoint_server.py PORT --user NAME:PASSWORD ... --clock CODE ...
"""
import argparse
import json
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PREFIX = "/php-server-api/"


class Tables:
    def __init__(self, users, clocks):
        self.users = users
        self.clocks = clocks
        self.scans = []
        self.notifications = []

    def record(self, scan, when):
        """Records one scan; returns (status, message)."""
        if not isinstance(scan, dict):
            return 1, "A scan must be a JSON object"
        username, code, in_out = scan.get("username"), scan.get("qr_code"), scan.get("in_out")
        if username not in self.users:
            return 1, "Unknown user: %s" % username
        if code not in self.clocks:
            return 1, "QR code %s is not a registered clock" % code
        if not in_out:
            return 1, "No in_out given"
        self.scans.append((username, code, in_out, when))
        print("scan: %s %s at %s, %s" % (username, in_out, code, when), flush=True)
        return 0, "%s recorded for %s at %s" % (in_out, username, when)

    def login(self, body):
        if not isinstance(body, dict):
            return 1, "Username and password are required"
        username = body.get("username")
        if username in self.users and self.users[username] == body.get("password"):
            return 0, "Login successful"
        return 1, "Invalid username or password"

    def qr_code(self, body):
        return self.record(body, time.strftime("%Y-%m-%d %H:%M:%S"))

    def qr_code_array(self, body):
        if not isinstance(body, list):
            return 1, "A list of scans is required"
        saved = sum(1 for scan in body
                    if isinstance(scan, dict) and self.record(scan, scan.get("time"))[0] == 0)
        return 0, "%d of %d scans saved" % (saved, len(body))

    def clock_verify(self, text):
        if text.strip().strip('"') in self.clocks:
            return 0, "QR clock is registered"
        return 1, "QR clock is not registered"

    def notify(self, body):
        if not isinstance(body, dict) or "title" not in body or "body" not in body:
            return 1, "Title and body are required"
        self.notifications.append((body["title"], body["body"]))
        print("notification added: %s" % body["title"], flush=True)
        return 0, "Notification added"

    def reset_notifications(self):
        count = len(self.notifications)
        self.notifications.clear()
        print("notifications reset: %d" % count, flush=True)
        return 0, "%d notifications reset" % count


def handler(tables):
    json_posts = {"login.php": tables.login, "qr_code_v4.php": tables.qr_code,
                  "qr_code_array.php": tables.qr_code_array, "notify.php": tables.notify}

    class Handler(BaseHTTPRequestHandler):
        def answer(self, code, status=None, message=None):
            data = json.dumps({"status": status, "message": message}).encode() if code == 200 \
                else b"Not found"
            self.send_response(code)
            self.send_header("Content-Type", "application/json" if code == 200 else "text/plain")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

        def do_GET(self):
            if self.path.split("?")[0] == PREFIX + "reset_notification.php":
                self.answer(200, *tables.reset_notifications())
            else:
                self.answer(404)

        def do_POST(self):
            name = self.path.split("?")[0][len(PREFIX):] if self.path.startswith(PREFIX) else ""
            text = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
            if name == "qr_clock_reg_verify.php":
                self.answer(200, *tables.clock_verify(text))
            elif name in json_posts:
                try:
                    body = json.loads(text)
                except ValueError:
                    self.answer(200, 1, "The body is not JSON")
                    return
                self.answer(200, *json_posts[name](body))
            else:
                self.answer(404)

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Scan server stand-in on loopback")
    parser.add_argument("port", type=int)
    parser.add_argument("--user", action="append", default=[], help="NAME:PASSWORD")
    parser.add_argument("--clock", action="append", default=[], help="a registered QR clock code")
    args = parser.parse_args()
    users = dict(user.split(":", 1) for user in args.user)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler(Tables(users, set(args.clock))))
    print("scan server on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
