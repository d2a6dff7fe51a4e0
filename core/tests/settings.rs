mod crm;
use rpos_core::*;

const NOW: &str = "2026-01-06 15:00:00";

fn field(key: &str, value: &str) -> SettingsField {
    SettingsField {
        key: key.into(),
        value: value.into(),
        list: false,
        values: vec![],
    }
}

#[test]
fn saving_fields_checks_them() {
    let shop = crm::shop("settings-save", 104);
    let st = shop::open_settings(&shop).unwrap();
    let bad = settings::save(
        &st,
        "info".into(),
        vec![field("company", " "), field("email", "x@")],
        NOW.into(),
    )
    .unwrap();
    assert_eq!(
        bad.errors
            .iter()
            .map(|e| e.field.as_str())
            .collect::<Vec<_>>(),
        ["company", "email"]
    );
    let bad = settings::save(
        &st,
        "general".into(),
        vec![field("default_sales_discount", "120")],
        NOW.into(),
    )
    .unwrap();
    assert!(!bad.saved);
    let ok = settings::save(
        &st,
        "locale".into(),
        vec![
            field("currency_symbol", "$"),
            field("thousands_separator", ""),
        ],
        NOW.into(),
    )
    .unwrap();
    assert!(ok.saved);
    let i = shop::info(&shop).unwrap();
    assert_eq!(
        (i.currency_symbol.as_str(), i.thousands_separator),
        ("$", false)
    );
    let cashier = shop::open_settings(&crm::shop("settings-cashier", 1)).unwrap();
    assert!(matches!(
        settings::screen(&cashier),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn branches_keep_one_open() {
    let st = shop::open_settings(&crm::shop("settings-rows", 104)).unwrap();
    let row = |id: Option<i64>, n: &str| SettingsRowPost {
        id,
        name: n.into(),
        points: String::new(),
    };
    assert!(
        !settings::save_rows(
            &st,
            "stock".into(),
            true,
            vec![row(Some(1), "A"), row(None, "a")],
            NOW.into()
        )
        .unwrap()
        .saved
    );
    let saved = settings::save_rows(
        &st,
        "stock".into(),
        true,
        vec![row(Some(1), "Main"), row(None, "North")],
        NOW.into(),
    )
    .unwrap();
    assert_eq!(saved.page.unwrap().rows.unwrap().rows.len(), 2);
    assert!(
        settings::archive_location(&st, 1, NOW.into())
            .unwrap()
            .saved
    );
    let north = settings::tab(
        &st,
        "stock".into(),
        NOW.into(),
        SettingsDevice {
            app_version: "".into(),
            os: "".into(),
            file_size: "".into(),
        },
    )
    .unwrap()
    .rows
    .unwrap()
    .rows[0]
        .id
        .unwrap();
    assert!(
        !settings::archive_location(&st, north, NOW.into())
            .unwrap()
            .saved
    );
}

#[test]
fn machines_spots_and_fees() {
    let st = shop::open_settings(&crm::shop("settings-more", 104)).unwrap();
    let f = |k: &str, v: &str| SettingsField {
        key: k.into(),
        value: v.into(),
        list: false,
        values: vec![],
    };
    let dup = settings::save_machine(
        &st,
        None,
        vec![
            f("name", "Counter 2"),
            f("min", "260106000001"),
            f("sn", "X"),
        ],
        NOW.into(),
    )
    .unwrap();
    assert_eq!(dup.form.unwrap().errors[0].field, "min");
    let bad =
        settings::save_spot(&st, 1, "91".into(), "121".into(), "20".into(), NOW.into()).unwrap();
    assert_eq!(bad.form.unwrap().errors.len(), 2);
    assert!(
        settings::save_spot(
            &st,
            1,
            "14.6".into(),
            "121.0".into(),
            "30".into(),
            NOW.into()
        )
        .unwrap()
        .saved
    );
    let fees = settings::save_wallet_fees(
        &st,
        1,
        vec![f("cash_in_percent", "150"), f("cash_out_percent", "1.5")],
        NOW.into(),
    )
    .unwrap();
    assert_eq!(fees.form.unwrap().errors.len(), 1);
    settings::archive_wallet(&st, 1, true, NOW.into()).unwrap();
    assert!(matches!(
        settings::wallet_fees(&st, 1),
        Err(PosException::NotAllowed { .. })
    ));
}

#[test]
fn support_keeps_the_machines_and_only_a_device_without_one_is_told_so() {
    let dev = || SettingsDevice {
        app_version: "".into(),
        os: "".into(),
        file_size: "".into(),
    };
    let bir = |shop: &std::sync::Arc<Shop>| {
        let st = shop::open_settings(shop).unwrap();
        settings::tab(&st, "bir".into(), NOW.into(), dev())
            .unwrap()
            .machines
            .unwrap()
    };
    assert!(!bir(&crm::shop("settings-bir-owner", 104)).system);
    let support = crm::shop("settings-bir-support", 113);
    shop::load_test_machine(&support).unwrap();
    let m = bir(&support);
    assert!(m.system && m.machines[0].here && m.device_none.is_empty());
    // Without its machine the device is told so, and the card stays ready to add one.
    let st = shop::open_settings(&support).unwrap();
    let gone = settings::remove_machine(&st, 1, NOW.into()).unwrap();
    let m = gone.page.unwrap().machines.unwrap();
    assert!(m.ready && m.machines.is_empty() && !m.device_none.is_empty());
}
