mod crm;
use rpos_core::*;

#[test]
fn office_tile_rules() {
    let s = crm::shop("ot", 104);
    // An unlinked device shows only its own row; the office's calls answer "on the server".
    let d = shop::open_devices(&s).unwrap();
    let scr = devices::screen(&d, "2026-01-06 18:00:00".into()).unwrap();
    assert_eq!(scr.devices.len(), 1);
    assert_eq!(scr.this_device, Some(scr.devices[0].device_id));
    assert!(!scr.server_kept);
    assert!(matches!(
        devices::code_request(&d, 0),
        Err(PosException::Forbidden { key }) if key == "devices_on_server"
    ));
    // Phones list the staff, none with a phone yet; a cashier may not open them.
    let p = phones::screen(&shop::open_phones(&s).unwrap()).unwrap();
    assert!(p
        .people
        .iter()
        .any(|x| x.username == "cashier" && x.phone.is_none()));
    let c = crm::shop("ot1", 1);
    assert!(matches!(
        phones::screen(&shop::open_phones(&c).unwrap()),
        Err(PosException::NoPermission { .. })
    ));
    // Training: the newest open kept request is the open one.
    let req = |id: &str, status: &str, on: &str| TrainingFile {
        name: id.into(),
        request: format!(
            r#"{{"id":"{id}","status":"{status}","at":null,"when":"","done_on":"","note":"","dates":[],"branch":"","address":"","participants":"3","tracks":[],"contact_name":"Ana","contact_phone":"","notes":"","requested_on":"{on}","requested_by":""}}"#
        ),
        answer: None,
    };
    let t = shop::open_training(&s).unwrap();
    let scr = training::screen(
        &t,
        vec![
            req("a", "done", "2026-01-01"),
            req("b", "new", "2026-01-05"),
        ],
    )
    .unwrap();
    assert_eq!(scr.open.map(|r| r.id), Some("b".into()));
    assert_eq!(scr.earlier.len(), 1);
    // GCash details: a name and an 11-digit 09 number.
    let r = shop::open_refer(&s).unwrap();
    let bad = refer::check_gcash(
        &r,
        ReferGcashFields {
            name: " ".into(),
            number: "0917123".into(),
        },
    )
    .unwrap();
    assert_eq!(bad.len(), 2);
    let ok = refer::check_gcash(
        &r,
        ReferGcashFields {
            name: "Ana".into(),
            number: "+63 917 123 4567".into(),
        },
    )
    .unwrap();
    assert!(ok.is_empty());
}
