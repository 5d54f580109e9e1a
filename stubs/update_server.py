"""Stand-in for FastDraw's update server (http://updates.example/), which can't be had here.

Serves the folder stubs/server over HTTP on this machine (HEAD and GET), also for requests in
proxy form (an absolute URI), so that it can be entered as the proxy server too.
Usage: python3 stubs/update_server.py [port]   (port 80 by default)
"""
import functools
import http.server
import os
import sys
import urllib.parse


class Handler(http.server.SimpleHTTPRequestHandler):
    def translate_path(self, path):
        # "http://updates.example/test/test.txt" and "/test/test.txt" name the same file
        return super().translate_path(urllib.parse.urlsplit(path).path or "/")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    folder = os.path.join(os.path.dirname(os.path.abspath(__file__)), "server")
    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), functools.partial(Handler, directory=folder))
    print("Update server stand-in serving %s on port %d" % (folder, port), flush=True)
    server.serve_forever()
