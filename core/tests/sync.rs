use rpos_core::sync::*;
use rpos_core::{device, CopyManifest, PosException};
use sha2::{Digest, Sha256};
use std::io::Write;

#[test]
fn codes_and_office_answers() {
    assert_eq!(
        sync_code(" abcd efgh ".into()).unwrap(),
        Some("ABCD-EFGH".into())
    );
    assert_eq!(sync_code("ABC-DEFG".into()).unwrap(), None);
    assert_eq!(sync_code("ABCD-EFG!".into()).unwrap(), None);

    let p = sync_read_pair(
        200,
        r#"{"device_id":4,"id_base":4000000,"shop_name":"S","server_time":9}"#.into(),
    )
    .unwrap();
    assert!(p.ok && p.device_id == 4 && p.shop_name == "S");
    let used = sync_read_pair(409, r#"{"error":"code_used","message":"m"}"#.into()).unwrap();
    assert!(!used.ok && used.error == "code_used" && used.message == "m");
    assert_eq!(sync_read_pair(0, String::new()).unwrap().error, "http_0");
    assert_eq!(
        sync_read_pair(502, "<html>".into()).unwrap().error,
        "http_502"
    );

    let key = "a2V5";
    let s = sync_read_signin(200, format!(r#"{{"person_id":7,"name":"A B","unlock_key":"{key}","person_token":"t","token_expires_at":5}}"#)).unwrap();
    assert!(s.ok && s.person_id == 7 && s.unlock_key == b"key");
    let no = sync_read_signin(401, r#"{"error":"password","message":"wrong"}"#.into()).unwrap();
    assert!(!no.ok && no.person_id == 0 && no.message == "wrong");
    assert!(sync_read_signin(200, r#"{"person_id":7}"#.into()).is_err());

    let busy = sync_read_copy(503, "{}".into()).unwrap_err();
    assert!(matches!(busy, PosException::Refused { detail } if detail.starts_with("http_503")));
    let hash = "0".repeat(64);
    let old = format!(r#"{{"copy_id":"c","bytes":9,"sha256":"{hash}","cursor":1,"schema":99}}"#);
    assert!(sync_read_copy(200, old).is_err());
    let m = sync_read_copy(
        200,
        format!(r#"{{"copy_id":"c","bytes":9,"sha256":"{hash}","cursor":1,"schema":{SCHEMA}}}"#),
    )
    .unwrap();
    assert_eq!((m.bytes, m.cursor), (9, 1));
}

#[test]
fn the_signature_covers_method_path_time_body_and_person() {
    let text = |m: &str, b: &[u8], p: &str| {
        sync_signing_text(m.into(), "/s/sync/push".into(), 5, b.to_vec(), p.into()).unwrap()
    };
    let base = text("POST", b"{}", "7.t");
    assert_ne!(base, text("GET", b"{}", "7.t"));
    assert_ne!(base, text("POST", b"{ }", "7.t"));
    assert_ne!(base, text("POST", b"{}", "8.t"));
    assert!(base.contains(&format!("{:x}", Sha256::digest(b"{}"))));
}

#[test]
fn a_copy_imports_then_sales_push_and_office_changes_pull() {
    let dir = std::env::temp_dir().join(format!("rpos-sync-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file.clone(), 101, "pw".into(), 1000).unwrap();
    let shop = device::unlock(&d, 101, "pw".into(), 1000).unwrap();

    let json = format!(
        r#"{{"schema":{SCHEMA},"tables":{{"config":[{{"key":"company","value":"S"}}],"branches":[{{"id":1,"name":"Main"}}],
        "people":[{{"id":101,"first_name":"Ana","last_name":"R","username":"ana","role":"owner"}}],
        "items":[{{"id":1,"name":"Tea","category":"D","cost_price":5,"unit_price":9}},{{"id":2,"name":"Rice","category":"G","cost_price":5,"unit_price":9}}],
        "customers":[{{"id":201,"first_name":"Dina","last_name":"S"}}]}}}}"#
    );
    let mut z = flate2::write::GzEncoder::new(Vec::new(), flate2::Compression::default());
    z.write_all(json.as_bytes()).unwrap();
    let gz = z.finish().unwrap();
    let gz_file = dir.join("copy.gz").to_string_lossy().into_owned();
    std::fs::write(&gz_file, &gz).unwrap();
    let manifest = |sha: String| CopyManifest {
        copy_id: "c".into(),
        bytes: gz.len() as i64,
        sha256: sha,
        cursor: 4,
        schema: SCHEMA,
    };
    assert!(import_copy(&shop, gz_file.clone(), manifest("0".repeat(64)), 3, 1000).is_err());
    let got = import_copy(
        &shop,
        gz_file,
        manifest(format!("{:x}", Sha256::digest(&gz))),
        3,
        1000,
    )
    .unwrap();
    assert_eq!(
        (got.items, got.customers, got.people, got.tables),
        (2, 1, 1, 5)
    );
    let st = status(&shop, 1000).unwrap();
    assert!(st.paired && st.device_id == 3 && st.cursor == 4 && st.unsent == 0 && st.stale);

    set_person_token(&shop, 101, "tok".into(), 2000).unwrap();
    assert_eq!(person_header(&shop, 1500).unwrap(), "101.tok");
    assert_eq!(person_header(&shop, 2000).unwrap(), "");

    shop.db(|c| {
        c.execute_batch("INSERT INTO sales (sale_time, employee_id, location_id, mode, total, cart) VALUES ('t', 101, 1, 'sale', 900, '[]'), ('t', 101, 1, 'sale', 500, '[]')")
            .map_err(rpos_core::db::err)
    })
    .unwrap();
    let batch = push_batch(&shop, 1).unwrap();
    assert_eq!((batch.count, batch.first_seq, batch.last_seq), (1, 1, 1));
    let refused = push_answer(&shop, 401, r#"{"error":"signature"}"#.into(), 1100).unwrap();
    assert!(
        !refused.accepted
            && refused.error == "rpos_sync_error_signature"
            && status(&shop, 1100).unwrap().problem == "rpos_sync_error_signature"
    );
    let pushed = push_answer(&shop, 200, r#"{"applied_seq":1}"#.into(), 1100).unwrap();
    assert!(pushed.accepted && pushed.left == 1 && status(&shop, 1100).unwrap().unsent == 1);

    assert_eq!(
        pull_query(&shop, 50).unwrap(),
        "sync/pull?cursor=4&limit=50"
    );
    let pulled = pull_answer(&shop, 200, r#"{"changes":[{"seq":5,"table":"items","id":1,"row":{"name":"Tea","category":"D","cost_price":5,"unit_price":12}},
        {"seq":6,"table":"items","id":2,"row":null},{"seq":7,"table":"unknown","id":1,"row":{}}],"cursor":7,"more":false}"#.into(), 1200).unwrap();
    assert_eq!(
        (
            pulled.applied,
            pulled.skipped,
            pulled.cursor,
            pulled.removed.clone()
        ),
        (2, 1, 7, vec![2])
    );
    let price: i64 = shop
        .db(|c| {
            c.query_row("SELECT unit_price FROM items WHERE item_id = 1", [], |r| {
                r.get(0)
            })
            .map_err(rpos_core::db::err)
        })
        .unwrap();
    assert_eq!(price, 12);
    assert!(!status(&shop, 1200).unwrap().stale);
}

#[test]
fn office_refusals_and_web_pass_pages() {
    let key = |status, body: &str| match rpos_core::devices::answer(status, body) {
        Err(PosException::Forbidden { key }) => key,
        other => panic!("{other:?}"),
    };
    assert_eq!(key(403, r#"{"error":"phones_own"}"#), "phones_own");
    assert_eq!(
        key(404, r#"{"error":"not_found"}"#),
        "rpos_sync_error_not_found"
    );
    assert_eq!(key(404, "no route"), "http_404");
    assert_eq!(key(401, r#"{"error":"replay"}"#), "rpos_sync_error_replay");
    let replay = sync_read_signin(401, r#"{"error":"replay"}"#.into()).unwrap();
    assert_eq!(replay.error, "rpos_sync_error_replay");
    assert!(rpos_core::devices::answer(200, r#"{"devices":[]}"#).is_ok());

    let page = |p: &str| rpos_core::funcs::web_pass_page(p.into()).unwrap();
    assert_eq!(page("/training"), Some("training".into()));
    assert_eq!(page("employees/3"), Some("employees/3".into()));
    assert_eq!(page("nowhere"), None);
}
