mod crm;
use rpos_core::*;

#[test]
fn gcash_fields_are_checked_here_and_the_rest_is_the_offices() {
    let r = shop::open_refer(&crm::shop("refer-gcash", 104)).unwrap();
    let check = |name: &str, number: &str| {
        let f = ReferGcashFields {
            name: name.into(),
            number: number.into(),
        };
        refer::check_gcash(&r, f)
            .unwrap()
            .into_iter()
            .map(|e| e.field)
            .collect::<Vec<_>>()
    };
    assert_eq!(
        check(" ", "0917 123 456"),
        vec!["gcash_name", "gcash_number"]
    );
    assert!(check("Ana Cruz", "+63 917-123-4567").is_empty());
    assert_eq!(check("Ana Cruz", "0817 123 4567"), vec!["gcash_number"]);
    assert!(refer::page_request(&r, 1000).is_err());
}

#[test]
fn the_page_counts_sign_ups_toward_levels_and_adds_up_each_status() {
    let r = shop::open_refer(&crm::shop("refer-page", 104)).unwrap();
    let body = r#"{"code":"C1","link":"https://x/join?ref=C1","per_signup":50000,
        "levels":[{"level":"bronze","name":"Bronze","need":1},{"level":"silver","name":"Silver","need":5}],
        "referrals":[{"id":"1","status":"earned","amount":50000},{"id":"2","status":"sent","amount":30000},
        {"id":"3","status":"waiting","amount":50000},{"id":"4","status":"earned","amount":20000}]}"#;
    let p = refer::read_page(&r, 200, body.into()).unwrap();
    assert_eq!((p.counted, p.level.as_deref()), (3, Some("Bronze")));
    assert_eq!(
        p.levels.iter().map(|l| l.earned).collect::<Vec<_>>(),
        [true, false]
    );
    let next = p.next.unwrap();
    assert_eq!((next.to_go, next.percent), (2, 60));
    assert_eq!(
        (p.totals.earned, p.totals.sent, p.totals.waiting),
        (70000, 30000, 50000)
    );
    assert!(p.referrals[1].paid.is_some() && p.referrals[0].paid.is_none());
    // The office's field errors come back as such; a bad number never leaves the device.
    let bad = r#"{"errors":[{"field":"gcash_number","words":"no"}]}"#;
    assert!(
        matches!(refer::read_gcash(&r, 200, bad.into()), Ok(ReferGcashSaved::Invalid { errors }) if errors[0].field == "gcash_number")
    );
    let f = ReferGcashFields {
        name: "Ana".into(),
        number: "12".into(),
    };
    assert!(matches!(
        refer::gcash_request(&r, f, 0),
        Err(PosException::Invalid { .. })
    ));
}
