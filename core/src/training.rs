//! Staff training: the requests this device kept in its training files; asking and cancelling
//! are the office's work.
use crate::lists::need;
use crate::*;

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

pub fn list_request(_s: &TrainingSession, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_list(
    _s: &TrainingSession,
    _status: u16,
    _body: String,
    _now: String,
) -> R<TrainingScreen> {
    Err(on_server())
}

pub fn ask_request(
    _s: &TrainingSession,
    _fields: TrainingFields,
    _unix_now: i64,
) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_ask(_s: &TrainingSession, _status: u16, _body: String) -> R<TrainingAsked> {
    Err(on_server())
}

pub fn cancel_request(_s: &TrainingSession, _id: String, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_cancel(_s: &TrainingSession, _status: u16, _body: String) -> R<()> {
    Err(on_server())
}
