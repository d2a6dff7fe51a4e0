//! The devices of the shop: this device's own row; the paired fleet lives on the office.
use crate::db::{self, err};
use crate::lists::need;
use crate::*;

fn on_server() -> PosException {
    PosException::Forbidden {
        key: "devices_on_server".into(),
    }
}

pub fn screen(s: &DevicesSession, _now: String) -> R<DevicesScreen> {
    let sh = &*s.shop;
    need(sh, "devices")?;
    let d = shop::device(sh)?;
    let paired_at = sh.db(|c| {
        let at = db::get(c, "meta", "created_at")?.and_then(|v| v.parse::<i64>().ok());
        c.query_row(
            "SELECT coalesce(datetime(?1, 'unixepoch'), '')",
            [at],
            |r| r.get::<_, String>(0),
        )
        .map_err(err)
    })?;
    let name = [d.name.clone(), d.address.clone(), shop::info(sh)?.name]
        .into_iter()
        .find(|n| !n.trim().is_empty())
        .unwrap_or_default();
    let row = DeviceRow {
        device_id: 0,
        name,
        platform: String::new(),
        platform_key: String::new(),
        app_version: String::new(),
        key_store: String::new(),
        key_key: String::new(),
        paired_at: lists::date_text(&shop::info(sh)?.date_format, &paired_at),
        paired_by: String::new(),
        synced_at: None,
        stale: false,
        revoked_at: None,
        checked: 0,
        mismatches: 0,
        problem: None,
    };
    Ok(DevicesScreen {
        devices: vec![row],
        link_minutes: 0,
        server_kept: !d.link.is_empty(),
        this_device: Some(0),
        copies_full: None,
    })
}

/// A unix time from the office as the shop's date.
fn date(sh: &Shop, at: &serde_json::Value) -> R<Option<String>> {
    let Some(at) = at.as_i64() else {
        return Ok(None);
    };
    let stamp = sh.db(|c| {
        c.query_row("SELECT datetime(?1, 'unixepoch')", [at], |r| {
            r.get::<_, String>(0)
        })
        .map_err(err)
    })?;
    Ok(Some(lists::date_text(&shop::info(sh)?.date_format, &stamp)))
}

/// The office's answer: 200 with its JSON, else Forbidden with its error key.
pub fn answer(status: u16, body: &str) -> R<serde_json::Value> {
    let v: serde_json::Value = serde_json::from_str(body).unwrap_or_default();
    if status == 200 {
        return Ok(v);
    }
    let key = match v["error"].as_str() {
        Some("not_found") => "rpos_sync_error_not_found".to_string(),
        Some(e) if status != 404 => sync::refusal(e),
        _ => format!("http_{status}"),
    };
    Err(PosException::Forbidden { key })
}

fn ask(s: &DevicesSession, method: &str, path: String, unix_now: i64) -> R<OfficeRequest> {
    sync::ask(
        &s.shop,
        "devices",
        on_server(),
        method,
        path,
        "{}".into(),
        unix_now,
    )
}

pub fn list_request(s: &DevicesSession, unix_now: i64) -> R<OfficeRequest> {
    ask(s, "GET", "sync/devices".into(), unix_now)
}

pub fn read_list(s: &DevicesSession, status: u16, body: String, _now: String) -> R<DevicesScreen> {
    let v = answer(status, &body)?;
    let sh = &*s.shop;
    let me = sync::status(sh, 0)?.device_id;
    let mut devices = vec![];
    for d in v["devices"].as_array().into_iter().flatten() {
        let t = |k: &str| d[k].as_str().unwrap_or_default().to_string();
        devices.push(DeviceRow {
            device_id: d["device_id"].as_i64().unwrap_or_default(),
            name: t("name"),
            platform: t("platform"),
            platform_key: t("platform"),
            app_version: t("app_version"),
            key_store: t("key_store"),
            key_key: t("key_store"),
            paired_at: date(sh, &d["paired_at"])?.unwrap_or_default(),
            paired_by: t("paired_by"),
            synced_at: date(sh, &d["synced_at"])?,
            stale: d["stale"].as_bool().unwrap_or(false),
            revoked_at: date(sh, &d["revoked_at"])?,
            checked: 0,
            mismatches: 0,
            problem: None,
        });
    }
    Ok(DevicesScreen {
        devices,
        link_minutes: v["link_minutes"].as_i64().unwrap_or_default(),
        server_kept: true,
        this_device: Some(me).filter(|id| *id > 0),
        copies_full: None,
    })
}

pub fn code_request(s: &DevicesSession, unix_now: i64) -> R<OfficeRequest> {
    ask(s, "POST", "sync/devices/code".into(), unix_now)
}

pub fn read_code(_s: &DevicesSession, status: u16, body: String) -> R<DeviceCode> {
    let v = answer(status, &body)?;
    let code =
        sync::sync_code(v["code"].as_str().unwrap_or_default().into())?.ok_or_else(on_server)?;
    Ok(DeviceCode {
        code,
        minutes: v["minutes"].as_i64().unwrap_or_default(),
    })
}

pub fn unpair_request(s: &DevicesSession, device_id: i64, unix_now: i64) -> R<OfficeRequest> {
    ask(
        s,
        "POST",
        format!("sync/devices/{device_id}/revoke"),
        unix_now,
    )
}

pub fn read_unpair(s: &DevicesSession, status: u16, body: String, now: String) -> R<DevicesScreen> {
    read_list(s, status, body, now)
}
