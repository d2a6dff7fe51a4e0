//! Pairing and sync with the shop's office: the bodies sent, the answers read, the copy imported,
//! the device's sales pushed and the office's changes pulled into the device file.
use crate::db::{self, err};
use crate::*;
use rusqlite::{params, Connection};
use serde_json::{json, Value};
use sha2::{Digest, Sha256};
use std::io::Read;

/// The copy and change format this core reads.
pub const SCHEMA: i64 = 1;
/// A device that has not reached the office for this long shows as stale.
pub const STALE_SECS: i64 = 3600;

fn refused(detail: String) -> PosException {
    PosException::Refused { detail }
}

fn parse(body: &str) -> Value {
    serde_json::from_str(body).unwrap_or(Value::Null)
}

fn text(v: &Value, k: &str) -> String {
    v[k].as_str().unwrap_or_default().to_string()
}

fn num(v: &Value, k: &str) -> i64 {
    v[k].as_i64().unwrap_or_default()
}

/// The app's key for an office refusal word: the signature layer's words become
/// rpos_sync_error_<word>; others pass as they are.
pub(crate) fn refusal(e: &str) -> String {
    match e {
        "replay" | "clock" | "device" | "revoked" | "signature" | "person" => {
            format!("rpos_sync_error_{e}")
        }
        _ => e.to_string(),
    }
}

/// The error key and message of a refused answer; "http_0" when the office never answered.
fn failure(status: u16, v: &Value) -> (String, String) {
    match v["error"].as_str() {
        Some(e) if status != 0 => (refusal(e), text(v, "message")),
        _ => (format!("http_{status}"), text(v, "message")),
    }
}

/// A pairing code: eight letters or digits, written as two groups of four.
pub fn sync_code(typed: String) -> R<Option<String>> {
    let c: String = typed
        .chars()
        .filter(|c| !c.is_whitespace() && *c != '-')
        .collect::<String>()
        .to_uppercase();
    if c.len() != 8 || !c.chars().all(|c| c.is_ascii_alphanumeric()) {
        return Ok(None);
    }
    Ok(Some(format!("{}-{}", &c[..4], &c[4..])))
}

pub fn sync_pair_body(
    code: String,
    public_key: Vec<u8>,
    key_store: String,
    name: String,
    platform: String,
    app_version: String,
) -> R<String> {
    Ok(
        json!({"code": code, "public_key": base64::encode(public_key), "key_store": key_store,
        "name": name, "platform": platform, "app_version": app_version, "schema": SCHEMA})
        .to_string(),
    )
}

pub fn sync_read_pair(status: u16, body: String) -> R<Paired> {
    let v = parse(&body);
    if status == 200 && num(&v, "device_id") > 0 {
        return Ok(Paired {
            ok: true,
            device_id: num(&v, "device_id"),
            id_base: num(&v, "id_base"),
            shop_name: text(&v, "shop_name"),
            server_time: num(&v, "server_time"),
            error: String::new(),
            message: String::new(),
        });
    }
    let (error, message) = failure(status, &v);
    Ok(Paired {
        ok: false,
        device_id: 0,
        id_base: 0,
        shop_name: String::new(),
        server_time: 0,
        error,
        message,
    })
}

pub fn sync_signin_body(username: String, password: String) -> R<String> {
    Ok(json!({"username": username, "password": password}).to_string())
}

pub fn sync_read_signin(status: u16, body: String) -> R<SignedInOnline> {
    let v = parse(&body);
    let ok = status == 200 && num(&v, "person_id") > 0;
    let (error, message) = if ok {
        Default::default()
    } else {
        failure(status, &v)
    };
    let key = base64::decode(text(&v, "unlock_key")).unwrap_or_default();
    if ok && key.is_empty() {
        return Err(refused("sync/signin: no unlock key".into()));
    }
    Ok(SignedInOnline {
        ok,
        person_id: if ok { num(&v, "person_id") } else { 0 },
        name: text(&v, "name"),
        username: text(&v, "username"),
        signed_in_at: num(&v, "signed_in_at"),
        unlock_key: key,
        person_token: text(&v, "person_token"),
        token_expires_at: num(&v, "token_expires_at"),
        error,
        message,
    })
}

pub fn sync_read_copy(status: u16, body: String) -> R<CopyManifest> {
    let v = parse(&body);
    if status != 200 {
        let (error, message) = failure(status, &v);
        return Err(refused(
            format!("http_{status} {error} {message}").trim().into(),
        ));
    }
    let m = CopyManifest {
        copy_id: text(&v, "copy_id"),
        bytes: num(&v, "bytes"),
        sha256: text(&v, "sha256"),
        cursor: num(&v, "cursor"),
        schema: num(&v, "schema"),
    };
    if m.copy_id.is_empty() || m.bytes <= 0 || m.sha256.len() != 64 {
        return Err(refused("sync/copy: the manifest is incomplete".into()));
    }
    if m.schema != SCHEMA {
        return Err(refused(format!(
            "sync/copy: schema {} is not {SCHEMA}",
            m.schema
        )));
    }
    Ok(m)
}

pub fn sync_schema() -> R<i64> {
    Ok(SCHEMA)
}

/// What a request's signature covers: method, path with query, time, body hash and person.
pub fn sync_signing_text(
    method: String,
    uri: String,
    time: i64,
    body: Vec<u8>,
    person: String,
) -> R<String> {
    let hash = format!("{:x}", Sha256::digest(&body));
    Ok(format!("RPOS1\n{method}\n{uri}\n{time}\n{hash}\n{person}"))
}

fn meta(c: &Connection, key: &str) -> R<i64> {
    Ok(db::get(c, "meta", key)?
        .and_then(|v| v.parse().ok())
        .unwrap_or(0))
}

fn set_meta(c: &Connection, key: &str, value: i64) -> R<()> {
    db::set(c, "meta", key, &value.to_string())
}

pub fn has_unlock_key(s: &Shop) -> R<bool> {
    Ok(s.db(|c| db::get(c, "meta", "sync_unlock_key"))?.is_some())
}

pub fn set_unlock_key(s: &Shop, unlock_key: Vec<u8>) -> R<()> {
    s.db(|c| db::set(c, "meta", "sync_unlock_key", &base64::encode(unlock_key)))
}

pub fn set_person_token(s: &Shop, person_id: i64, token: String, expires_at: i64) -> R<()> {
    let v = json!({"token": token, "expires_at": expires_at}).to_string();
    s.db(|c| db::set(c, "meta", &format!("sync_token_{person_id}"), &v))
}

/// "<person id>.<token>" while the signed-in person's token lasts, else empty.
pub fn person_header(s: &Shop, now: i64) -> R<String> {
    let v = parse(
        &s.db(|c| db::get(c, "meta", &format!("sync_token_{}", s.person_id)))?
            .unwrap_or_default(),
    );
    let token = text(&v, "token");
    if token.is_empty() || num(&v, "expires_at") <= now {
        return Ok(String::new());
    }
    Ok(format!("{}.{token}", s.person_id))
}

/// One office row into the device file; a null row removes it. Gives whether it was known.
fn put_row(c: &Connection, table: &str, id: i64, row: &Value) -> R<bool> {
    let t = |k: &str| text(row, k);
    if row.is_null() {
        let sql = match table {
            "items" => "UPDATE items SET deleted = 1 WHERE item_id = ?1",
            "customers" | "people" => "UPDATE people SET deleted = 1 WHERE person_id = ?1",
            _ => return Ok(false),
        };
        return Ok(c.execute(sql, [id]).map_err(err)? > 0);
    }
    match table {
        "config" => db::set(c, "config", &t("key"), &t("value"))?,
        "branches" => {
            c.execute(
                "INSERT OR REPLACE INTO branches (location_id, name) VALUES (?1, ?2)",
                params![id, t("name")],
            )
            .map_err(err)?;
        }
        "people" => {
            // The office's role decides what the person may do: the old role's grants go.
            c.execute("DELETE FROM grants WHERE person_id = ?1", [id])
                .map_err(err)?;
            shop::add_person(
                c,
                id,
                &t("first_name"),
                &t("last_name"),
                &t("username"),
                &t("role"),
            )?
        }
        "items" => {
            c.execute(
                "INSERT INTO items (item_id, item_number, name, category, cost_price, unit_price)
                 VALUES (?1, ?2, ?3, ?4, ?5, ?6) ON CONFLICT(item_id) DO UPDATE SET
                 item_number = ?2, name = ?3, category = ?4, cost_price = ?5, unit_price = ?6, deleted = 0",
                params![id, t("item_number"), t("name"), t("category"), num(row, "cost_price"), num(row, "unit_price")],
            )
            .map_err(err)?;
        }
        "customers" => {
            c.execute(
                "INSERT INTO people (person_id, first_name, last_name, email, phone) VALUES (?1, ?2, ?3, ?4, ?5)
                 ON CONFLICT(person_id) DO UPDATE SET first_name = ?2, last_name = ?3, email = ?4, phone = ?5, deleted = 0",
                params![id, t("first_name"), t("last_name"), t("email"), t("phone")],
            )
            .map_err(err)?;
            c.execute(
                "INSERT OR IGNORE INTO customers (person_id, company_name) VALUES (?1, ?2)",
                params![id, t("company_name")],
            )
            .map_err(err)?;
        }
        _ => return Ok(false),
    }
    Ok(true)
}

/// Imports the office's gzipped copy: {"tables": {name: [rows with "id"]}}.
pub fn import_copy(
    s: &Shop,
    gz_file: String,
    manifest: CopyManifest,
    device_id: i64,
    now: i64,
) -> R<CopyImported> {
    let files = |e: std::io::Error| PosException::Files {
        detail: format!("{gz_file}: {e}"),
    };
    let raw = std::fs::read(&gz_file).map_err(files)?;
    if format!("{:x}", Sha256::digest(&raw)) != manifest.sha256.to_lowercase() {
        return Err(refused("sync/copy: the file is not the manifest's".into()));
    }
    let mut json = String::new();
    flate2::read::GzDecoder::new(&raw[..])
        .read_to_string(&mut json)
        .map_err(files)?;
    let copy = parse(&json);
    if num(&copy, "schema") != SCHEMA {
        return Err(refused(format!("sync/copy: schema is not {SCHEMA}")));
    }
    s.db(|c| {
        let tx = c.unchecked_transaction().map_err(err)?;
        // The office's rows are nobody's edits here: the activity log records none while no one acts.
        tx.execute("DELETE FROM temp.activity_actor", [])
            .map_err(err)?;
        let count = |table: &str| -> R<i64> {
            let mut n = 0;
            for row in copy["tables"][table].as_array().into_iter().flatten() {
                n += put_row(&tx, table, num(row, "id"), row)? as i64;
            }
            Ok(n)
        };
        let order = ["config", "branches", "people", "items", "customers"];
        let mut got = vec![];
        for t in order {
            got.push(count(t)?);
        }
        set_meta(&tx, "sync_device_id", device_id)?;
        set_meta(&tx, "sync_cursor", manifest.cursor)?;
        set_meta(&tx, "sync_copied_at", now)?;
        set_meta(
            &tx,
            "sync_pushed_seq",
            tx.query_row("SELECT coalesce(max(sale_id), 0) FROM sales", [], |r| {
                r.get(0)
            })
            .map_err(err)?,
        )?;
        tx.execute("INSERT INTO temp.activity_actor VALUES (?1)", [s.person_id])
            .map_err(err)?;
        tx.commit().map_err(err)?;
        Ok(CopyImported {
            tables: got.iter().filter(|n| **n > 0).count() as i64,
            items: got[3],
            customers: got[4],
            sales: 0,
            people: got[2],
            cursor: manifest.cursor,
        })
    })
}

pub fn status(s: &Shop, now: i64) -> R<SyncStatus> {
    s.db(|c| {
        let pushed = meta(c, "sync_pushed_seq")?;
        let unsent: i64 = c
            .query_row(
                "SELECT count(*) FROM sales WHERE sale_id > ?1",
                [pushed],
                |r| r.get(0),
            )
            .map_err(err)?;
        let at = |k: &str| -> R<Option<i64>> { Ok(Some(meta(c, k)?).filter(|v| *v > 0)) };
        let (push, pull) = (at("sync_last_push_at")?, at("sync_last_pull_at")?);
        let synced = push.max(pull);
        Ok(SyncStatus {
            paired: meta(c, "sync_device_id")? > 0,
            device_id: meta(c, "sync_device_id")?,
            unsent,
            unsent_sales: unsent,
            last_push_at: push,
            last_pull_at: pull,
            last_synced_at: synced,
            stale: synced.map_or(true, |t| now - t > STALE_SECS),
            cursor: meta(c, "sync_cursor")?,
            problem: db::get(c, "meta", "sync_problem")?.unwrap_or_default(),
        })
    })
}

/// The device's sales not yet accepted by the office, oldest first.
pub fn push_batch(s: &Shop, max_ops: u32) -> R<PushBatch> {
    s.db(|c| {
        let mut st = c
            .prepare(
                "SELECT sale_id, sale_time, customer_id, employee_id, location_id, mode, status, total, cart
                 FROM sales WHERE sale_id > ?1 ORDER BY sale_id LIMIT ?2",
            )
            .map_err(err)?;
        let ops: Vec<Value> = st
            .query_map(params![meta(c, "sync_pushed_seq")?, max_ops], |r| {
                Ok(json!({"seq": r.get::<_, i64>(0)?, "kind": "sale", "sale": {
                    "sale_id": r.get::<_, i64>(0)?, "sale_time": r.get::<_, String>(1)?,
                    "customer_id": r.get::<_, Option<i64>>(2)?, "employee_id": r.get::<_, i64>(3)?,
                    "location_id": r.get::<_, i64>(4)?, "mode": r.get::<_, String>(5)?,
                    "status": r.get::<_, i64>(6)?, "total": r.get::<_, i64>(7)?,
                    "cart": r.get::<_, String>(8)?}}))
            })
            .map_err(err)?
            .collect::<Result<_, _>>()
            .map_err(err)?;
        let seq = |i: usize| ops.get(i).map_or(0, |o| num(o, "seq"));
        Ok(PushBatch {
            count: ops.len() as u32,
            first_seq: seq(0),
            last_seq: seq(ops.len().wrapping_sub(1)),
            body: json!({"device_id": meta(c, "sync_device_id")?, "ops": ops}).to_string(),
        })
    })
}

pub fn push_answer(s: &Shop, status: u16, body: String, now: i64) -> R<PushResult> {
    let v = parse(&body);
    s.db(|c| {
        if status != 200 {
            let (error, message) = failure(status, &v);
            db::set(c, "meta", "sync_problem", &error)?;
            return Ok(PushResult {
                accepted: false,
                applied_seq: meta(c, "sync_pushed_seq")?,
                left: 0,
                status,
                error,
                message,
                seq: v["seq"].as_i64(),
            });
        }
        let applied = num(&v, "applied_seq").max(meta(c, "sync_pushed_seq")?);
        set_meta(c, "sync_pushed_seq", applied)?;
        set_meta(c, "sync_last_push_at", now)?;
        db::set(c, "meta", "sync_problem", "")?;
        let left: i64 = c
            .query_row(
                "SELECT count(*) FROM sales WHERE sale_id > ?1",
                [applied],
                |r| r.get(0),
            )
            .map_err(err)?;
        Ok(PushResult {
            accepted: true,
            applied_seq: applied,
            left,
            status,
            error: String::new(),
            message: String::new(),
            seq: None,
        })
    })
}

pub fn pull_query(s: &Shop, limit: u32) -> R<String> {
    let cursor = s.db(|c| meta(c, "sync_cursor"))?;
    Ok(format!("sync/pull?cursor={cursor}&limit={limit}"))
}

/// Applies {"changes": [{"seq", "table", "id", "row"}], "cursor", "more"}; a null row removes.
pub fn pull_answer(s: &Shop, status: u16, body: String, now: i64) -> R<PullResult> {
    let v = parse(&body);
    s.db(|c| {
        if status != 200 || !v["changes"].is_array() {
            let (error, message) = failure(status, &v);
            db::set(c, "meta", "sync_problem", &error)?;
            return Ok(PullResult {
                accepted: false,
                applied: 0,
                skipped: 0,
                cursor: meta(c, "sync_cursor")?,
                more: false,
                removed: vec![],
                status,
                error,
                message,
            });
        }
        let tx = c.unchecked_transaction().map_err(err)?;
        tx.execute("DELETE FROM temp.activity_actor", [])
            .map_err(err)?;
        let (mut applied, mut skipped, mut removed) = (0, 0, vec![]);
        for ch in v["changes"].as_array().into_iter().flatten() {
            let id = num(ch, "id");
            if put_row(&tx, &text(ch, "table"), id, &ch["row"])? {
                applied += 1;
                if ch["row"].is_null() {
                    removed.push(id);
                }
            } else {
                skipped += 1;
            }
        }
        let cursor = num(&v, "cursor").max(meta(&tx, "sync_cursor")?);
        set_meta(&tx, "sync_cursor", cursor)?;
        set_meta(&tx, "sync_last_pull_at", now)?;
        tx.execute("INSERT INTO temp.activity_actor VALUES (?1)", [s.person_id])
            .map_err(err)?;
        tx.commit().map_err(err)?;
        Ok(PullResult {
            accepted: true,
            applied,
            skipped,
            cursor,
            more: v["more"].as_bool().unwrap_or(false),
            removed,
            status,
            error: String::new(),
            message: String::new(),
        })
    })
}

/// A request to the office for a person with `grant`, signed by them; refused with `off` while
/// this device is linked to no office.
pub fn ask(
    s: &Shop,
    grant: &str,
    off: PosException,
    method: &str,
    path: String,
    body: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    crate::lists::need(s, grant)?;
    if crate::shop::device(s)?.link.is_empty() {
        return Err(off);
    }
    Ok(OfficeRequest {
        method: method.into(),
        path,
        body,
        person: person_header(s, unix_now)?,
    })
}

/// Asks the office for a signed-in link to one of its pages.
pub fn web_pass_request(s: &Shop, page: String, unix_now: i64) -> R<OfficeRequest> {
    Ok(OfficeRequest {
        method: "POST".into(),
        path: "sync/webpass".into(),
        body: json!({"page": page}).to_string(),
        person: person_header(s, unix_now)?,
    })
}

pub fn read_web_pass(status: u16, body: String) -> R<WebPass> {
    let v = parse(&body);
    if status != 200 || text(&v, "url").is_empty() {
        let (error, _) = failure(status, &v);
        return Err(PosException::Forbidden { key: error });
    }
    Ok(WebPass {
        url: text(&v, "url"),
        expires_at: num(&v, "expires_at"),
    })
}
