#!/usr/bin/env python3
"""Stand-in for the licence server that data/license/LicenseRepository calls
(POST {base}/v1/activate, /v1/trial, /v1/check). It grants nothing: every call is refused with
a non-200 status and {"error": ..., "message": ...} worded from the request. It makes no key and
signs nothing.

Usage: python3 stubs/license_server.py PORT
Point the app at it with -Dopentv.licenseUrl=http://127.0.0.1:PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


def refusal(path, body):
    code = body.get("code") or "(none)"
    device = body.get("deviceName") or body.get("deviceId") or "this device"
    if path == "/v1/activate":
        return 403, "invalid_code", f"The code {code} is not valid for {device}."
    if path == "/v1/trial":
        return 403, "trial_unavailable", f"No free trial is available for {device}."
    if path == "/v1/check":
        return 404, "not_activated", f"The code {code} is not activated on this device."
    return 404, "not_found", f"There is no {path} here."


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw or b"{}")
        except ValueError:
            body = None
        if not isinstance(body, dict):
            status, error, message = 400, "bad_request", "The request body is not a JSON object."
        else:
            status, error, message = refusal(self.path.split("?")[0], body)
        out = json.dumps({"error": error, "message": message}).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    do_GET = do_POST


if __name__ == "__main__":
    port = int(sys.argv[1])
    print(f"Licence stand-in on http://127.0.0.1:{port} (refuses every call)", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
