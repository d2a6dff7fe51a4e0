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

pub fn list_request(_s: &DevicesSession, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_list(
    _s: &DevicesSession,
    _status: u16,
    _body: String,
    _now: String,
) -> R<DevicesScreen> {
    Err(on_server())
}

pub fn code_request(_s: &DevicesSession, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_code(_s: &DevicesSession, _status: u16, _body: String) -> R<DeviceCode> {
    Err(on_server())
}

pub fn unpair_request(_s: &DevicesSession, _device_id: i64, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_unpair(
    _s: &DevicesSession,
    _status: u16,
    _body: String,
    _now: String,
) -> R<DevicesScreen> {
    Err(on_server())
}
