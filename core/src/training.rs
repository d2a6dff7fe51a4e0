//! Staff training: the requests this device kept in its training files, or the office's, where
//! trainings are asked for and cancelled.
use crate::db::err;
use crate::lists::{self, need};
use crate::*;
use rusqlite::params;

fn on_server() -> PosException {
    PosException::Forbidden {
        key: "office_no_routes".into(),
    }
}

/// A kept request: the office's answer when there is one, else what was asked.
fn kept(f: &TrainingFile) -> Option<TrainingRequest> {
    let answer = f
        .answer
        .as_deref()
        .and_then(|a| serde_json::from_str(a).ok());
    answer.or_else(|| serde_json::from_str(&f.request).ok())
}

pub fn screen(s: &TrainingSession, files: Vec<TrainingFile>) -> R<TrainingScreen> {
    need(&s.shop, "training")?;
    let mut all: Vec<TrainingRequest> = files.iter().filter_map(kept).collect();
    all.sort_by(|a, b| b.requested_on.cmp(&a.requested_on));
    let open = all
        .iter()
        .position(|r| r.status == "new" || r.status == "scheduled")
        .map(|i| all.remove(i));
    Ok(TrainingScreen {
        card: open.as_ref().map(|r| HomeTraining {
            status: r.status.clone(),
            when: r.when.clone(),
            contact_name: r.contact_name.clone(),
            button_key: "rpos_training_card_view".into(),
        }),
        open,
        earlier: all,
        form: None,
    })
}

/// The home page's training offer from the kept files; referrals are the office's to tell.
pub fn offers(files: Vec<TrainingFile>) -> R<HomeOffers> {
    Ok(HomeOffers {
        training: files
            .iter()
            .filter_map(kept)
            .map(|r| HomeTrainingRequest {
                at: r.at.unwrap_or(r.requested_on),
                status: r.status,
                contact_name: r.contact_name,
            })
            .collect(),
        referred: false,
    })
}

fn ask(
    s: &TrainingSession,
    method: &str,
    path: String,
    body: String,
    unix_now: i64,
) -> R<OfficeRequest> {
    sync::ask(
        &s.shop,
        "training",
        on_server(),
        method,
        path,
        body,
        unix_now,
    )
}

pub fn list_request(s: &TrainingSession, unix_now: i64) -> R<OfficeRequest> {
    ask(s, "GET", "sync/training".into(), String::new(), unix_now)
}

/// The office's requests as the screen; the office's form is offered while none is open, its
/// dates from `ahead_days` to `within_days` after today, filled with the shop's and person's details.
pub fn read_list(s: &TrainingSession, status: u16, body: String, now: String) -> R<TrainingScreen> {
    let v = devices::answer(status, &body)?;
    let files = v["requests"]
        .as_array()
        .into_iter()
        .flatten()
        .map(|r| TrainingFile {
            name: r["id"].as_str().unwrap_or_default().into(),
            request: r.to_string(),
            answer: None,
        })
        .collect();
    let mut shown = screen(s, files)?;
    let f = &v["form"];
    if shown.open.is_some() || !f.is_object() {
        return Ok(shown);
    }
    let sh = &*s.shop;
    let info = shop::info(sh)?;
    let ahead = f["ahead_days"].as_i64().unwrap_or_default();
    let list = |k: &str| -> Vec<String> {
        f[k].as_array()
            .into_iter()
            .flatten()
            .filter_map(|t| t.as_str().map(Into::into))
            .collect()
    };
    let (branches, min, max, me) = sh.db(|c| {
        let day = |n: i64| -> R<String> {
            c.query_row(
                "SELECT date(?1, ?2 || ' days')",
                params![now.get(..10).unwrap_or(&now), n],
                |r| r.get(0),
            )
            .map_err(err)
        };
        let max = day(f["within_days"].as_i64().unwrap_or_default())?;
        Ok((
            timesheet::branches(c)?,
            day(ahead)?,
            max,
            lists::person_name(c, sh.person_id)?,
        ))
    })?;
    shown.form = Some(TrainingForm {
        branches,
        min,
        max,
        ahead_days: ahead,
        address: info.address,
        contact_name: me,
        contact_phone: info.phone,
        tracks: list("tracks"),
        times: list("times"),
        max_dates: f["max_dates"].as_i64().unwrap_or(1),
        max_participants: f["max_participants"].as_i64().unwrap_or_default(),
    });
    Ok(shown)
}

/// The typed request with its branch's name; the office checks the fields.
pub fn ask_request(s: &TrainingSession, fields: TrainingFields, unix_now: i64) -> R<OfficeRequest> {
    let mut body = serde_json::to_value(&fields).map_err(|e| PosException::Internal {
        detail: e.to_string(),
    })?;
    let branch = s.shop.db(|c| {
        Ok(timesheet::branches(c)?
            .into_iter()
            .find(|b| b.location_id == fields.branch_id)
            .map(|b| b.name))
    })?;
    body["branch"] = branch.into();
    ask(
        s,
        "POST",
        "sync/training".into(),
        body.to_string(),
        unix_now,
    )
}

pub fn read_ask(_s: &TrainingSession, status: u16, body: String) -> R<TrainingAsked> {
    let v = devices::answer(status, &body)?;
    let errors: Vec<TrainingFieldError> = v["errors"]
        .as_array()
        .into_iter()
        .flatten()
        .map(|e| TrainingFieldError {
            field: e["field"].as_str().unwrap_or_default().into(),
            words: e["words"].as_str().unwrap_or_default().into(),
        })
        .collect();
    if !errors.is_empty() {
        return Ok(TrainingAsked::Invalid { errors });
    }
    let request =
        serde_json::from_value(v["request"].clone()).map_err(|e| PosException::Invalid {
            detail: e.to_string(),
        })?;
    Ok(TrainingAsked::Sent { request })
}

pub fn cancel_request(s: &TrainingSession, id: String, unix_now: i64) -> R<OfficeRequest> {
    ask(
        s,
        "POST",
        format!("sync/training/{id}/cancel"),
        "{}".into(),
        unix_now,
    )
}

pub fn read_cancel(_s: &TrainingSession, status: u16, body: String) -> R<()> {
    devices::answer(status, &body).map(|_| ())
}
