//! The phones linked to the shop's staff: the staff this device knows; the phones are the office's.
use crate::db;
use crate::lists::need;
use crate::*;

pub fn screen(s: &PhonesSession) -> R<PhonesScreen> {
    let sh = &*s.shop;
    need(sh, "phones")?;
    let people = sh.db(|c| activity_log::staff(c, true, sh.person_id))?;
    Ok(PhonesScreen {
        people: people
            .into_iter()
            .map(|(person_id, name, username)| PhonePerson {
                person_id,
                name,
                username,
                phone: None,
                waiting: None,
                own: false,
            })
            .collect(),
        server_kept: !shop::device(sh)?.link.is_empty(),
    })
}

fn ask(s: &PhonesSession, method: &str, path: String, unix_now: i64) -> R<OfficeRequest> {
    need(&s.shop, "phones")?;
    Ok(OfficeRequest {
        method: method.into(),
        path,
        body: "{}".into(),
        person: sync::person_header(&s.shop, unix_now)?,
    })
}

pub fn list_request(s: &PhonesSession, unix_now: i64) -> R<OfficeRequest> {
    ask(s, "GET", "sync/phones".into(), unix_now)
}

/// {"people": [{person_id, name, username, own, phone?, waiting?}]}; a phone is {phone_id, name, at}.
pub fn read_list(s: &PhonesSession, status: u16, body: String) -> R<PhonesScreen> {
    let v = devices::answer(status, &body)?;
    let sh = &*s.shop;
    let format = shop::info(sh)?.date_format;
    let phone = |p: &serde_json::Value| -> R<Option<PhoneRow>> {
        let Some(at) = p["at"].as_i64() else {
            return Ok(None);
        };
        let stamp = sh.db(|c| {
            c.query_row("SELECT datetime(?1, 'unixepoch')", [at], |r| {
                r.get::<_, String>(0)
            })
            .map_err(db::err)
        })?;
        Ok(Some(PhoneRow {
            phone_id: p["phone_id"].as_i64().unwrap_or_default(),
            model: p["name"].as_str().unwrap_or_default().into(),
            attested: String::new(),
            proven: false,
            linked_at: lists::date_text(&format, &stamp),
            last_seen_at: None,
            alerts: false,
        }))
    };
    let mut people = vec![];
    for p in v["people"].as_array().into_iter().flatten() {
        let t = |k: &str| p[k].as_str().unwrap_or_default().to_string();
        people.push(PhonePerson {
            person_id: p["person_id"].as_i64().unwrap_or_default(),
            name: t("name"),
            username: t("username"),
            phone: phone(&p["phone"])?,
            waiting: phone(&p["waiting"])?,
            own: p["own"].as_bool().unwrap_or(false),
        });
    }
    Ok(PhonesScreen {
        people,
        server_kept: true,
    })
}

pub fn action_request(
    s: &PhonesSession,
    phone_id: i64,
    action: PhoneAction,
    unix_now: i64,
) -> R<OfficeRequest> {
    let verb = match action {
        PhoneAction::Approve => "approve",
        PhoneAction::Reject => "reject",
        PhoneAction::Unlink => "unlink",
    };
    ask(
        s,
        "POST",
        format!("sync/phones/{phone_id}/{verb}"),
        unix_now,
    )
}

pub fn read_action(s: &PhonesSession, status: u16, body: String) -> R<PhonesScreen> {
    read_list(s, status, body)
}
