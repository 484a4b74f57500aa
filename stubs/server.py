# Stand-in for the SportsMash news API and the is.gd link shortener.
# Used only for tests and the local start; never talks to the real services.
# HTTPS 127.0.0.1:443 = https://services.api-host.example, HTTP 127.0.0.1:80 = http://is.gd
import argparse, base64, binascii, hashlib, hmac, json, re, ssl, sys, threading
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ERROR_KEY = "ErrorResponse"
WSSE_RE = re.compile(r'\s*UsernameToken\s+Username="([^"]*)",\s*PasswordDigest="([^"]*)",'
                     r'\s*Nonce="([^"]*)",\s*Created="([^"]*)"\s*$')
ARGS = None


class Quiet(BaseHTTPRequestHandler):
    timeout = 30

    def log_message(self, fmt, *args):
        sys.stderr.write("[stub %s] %s\n" % (self.server.server_port, fmt % args))

    def send(self, status, body, ctype):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def check_wsse(header):
    """Returns None when the X-WSSE header is valid, else the reason."""
    if not header:
        return "Missing X-WSSE header"
    m = WSSE_RE.match(header)
    if not m:
        return "Malformed X-WSSE header"
    _user, digest, nonce, created = m.groups()
    try:
        raw_nonce = base64.b64decode(nonce, validate=True)
        datetime.fromisoformat(created)
    except (binascii.Error, ValueError):
        return "Malformed X-WSSE header"
    expected = base64.b64encode(hashlib.sha1(
        raw_nonce + created.encode("utf-8") + secret().encode("utf-8")).digest()).decode()
    return None if hmac.compare_digest(expected, digest) else "Invalid PasswordDigest"


def secret():
    with open(ARGS.secret_file, encoding="utf-8") as f:
        return f.read().strip()


def load(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def bootstrap(_query):
    props = [{"key": k, "value": None if v is None else str(v)} for k, v in load(ARGS.config).items()]
    return {"GetBootstrapConfigResponse": {"properties": props}}


def news(query):
    first = lambda name: (query.get(name) or [None])[0]
    try:
        league, team = int(first("leagueId")), int(first("teamId"))
    except (TypeError, ValueError):
        return error(400, "leagueId and teamId are required integers")
    since = first("since") or None
    try:
        limit = max(0, int(first("limit")))
    except (TypeError, ValueError):
        limit = 30
    picked = [a for a in load(ARGS.articles)
              if a.get("leagueId") == league and a.get("teamId") == team
              and (since is None or a.get("updatedOn", "") > since)]
    picked.sort(key=lambda a: a.get("updatedOn", ""), reverse=True)
    picked = [{k: v for k, v in a.items() if k not in ("leagueId", "teamId")} for a in picked[:limit]]
    newest = max((a["updatedOn"] for a in picked), default=since)
    return {"GetNewsArticlesResponse": {"nextPollTimestamp": newest, "articles": picked}}


def error(code, message):
    return {ERROR_KEY: {"errorCode": code, "errorMessage": message}}


ROUTES = {"get_bootstrap_config.json": bootstrap, "get_news_articles.json": news}


class ApiHandler(Quiet):
    def do_GET(self):
        url = urlsplit(self.path)
        segments = [s for s in url.path.split("/") if s]
        route = ROUTES.get(segments[-1] if segments else "")
        if route is None:
            return self.send(404, "Not found\n", "text/plain; charset=utf-8")
        reason = check_wsse(self.headers.get("X-WSSE"))
        body = error(401, reason) if reason else route(parse_qs(url.query))
        self.send(200, json.dumps(body, indent=1), "application/json; charset=utf-8")


CODES, CODES_LOCK = {}, threading.Lock()


def base36(n):
    out = ""
    while n:
        n, r = divmod(n, 36)
        out = "0123456789abcdefghijklmnopqrstuvwxyz"[r] + out
    return out or "0"


def acceptable(url):
    try:
        parts = urlsplit(url)
        host = (parts.hostname or "").lower()
    except ValueError:
        return False
    return parts.scheme in ("http", "https") and "." in host and host != "is.gd"


class IsGdHandler(Quiet):
    def do_GET(self):
        url = urlsplit(self.path)
        if url.path != "/api.php":
            return self.send(404, "Not found\n", "text/plain; charset=utf-8")
        longurl = (parse_qs(url.query).get("longurl") or [""])[0]
        if not acceptable(longurl):
            return self.send(200, "Error: Please enter a valid URL to shorten", "text/plain; charset=utf-8")
        with CODES_LOCK:
            code = CODES.setdefault(longurl, base36(46656 + len(CODES)))  # 4 chars: "1000", "1001", ...
        self.send(200, "http://is.gd/" + code, "text/plain; charset=utf-8")


class TlsServer(ThreadingHTTPServer):
    """Does the TLS handshake in the request thread, so one slow client cannot block accept()."""
    def finish_request(self, request, client_address):
        try:
            request.do_handshake()
        except (ssl.SSLError, OSError) as e:
            sys.stderr.write("[stub %s] TLS handshake failed: %s\n" % (self.server_port, e))
            return
        super().finish_request(request, client_address)


def main():
    global ARGS
    p = argparse.ArgumentParser(description="SportsMash API + is.gd stand-in")
    p.add_argument("--cert", required=True)
    p.add_argument("--key", required=True)
    p.add_argument("--config", required=True)
    p.add_argument("--articles", required=True)
    p.add_argument("--secret-file", required=True, help="the API's shared secret, re-read per request")
    ARGS = p.parse_args()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(ARGS.cert, ARGS.key)
    api = TlsServer(("127.0.0.1", 443), ApiHandler)
    api.socket = ctx.wrap_socket(api.socket, server_side=True, do_handshake_on_connect=False)
    isgd = ThreadingHTTPServer(("127.0.0.1", 80), IsGdHandler)
    threads = [threading.Thread(target=s.serve_forever, daemon=True) for s in (api, isgd)]
    for t in threads:
        t.start()
    sys.stderr.write("[stub] listening on https://127.0.0.1:443 and http://127.0.0.1:80\n")
    try:
        for t in threads:
            t.join()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
