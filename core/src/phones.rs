//! The phones linked to the shop's staff: the staff this device knows; the phones are the office's.
use crate::lists::need;
use crate::*;

fn on_server() -> PosException {
    PosException::Forbidden {
        key: "phones_on_server".into(),
    }
}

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

pub fn list_request(_s: &PhonesSession, _unix_now: i64) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_list(_s: &PhonesSession, _status: u16, _body: String) -> R<PhonesScreen> {
    Err(on_server())
}

pub fn action_request(
    _s: &PhonesSession,
    _phone_id: i64,
    _action: PhoneAction,
    _unix_now: i64,
) -> R<OfficeRequest> {
    Err(on_server())
}

pub fn read_action(_s: &PhonesSession, _status: u16, _body: String) -> R<PhonesScreen> {
    Err(on_server())
}
