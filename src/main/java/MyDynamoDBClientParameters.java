/**
 * DynamoDB用のクライアントパラメータを設定します。
 */
class MyDynamoDBClientParameters {
	/**
	 * HTTP接続のタイムアウト値（ミリ秒）を指定します。
	 */
	public static int connectionTimeout = 1000;

	/**
	 * リクエスト実行全体にかけられる時間制限を設定します。
	 * （これには一回のHTTPリクエストとエラーリトライに要するすべての時間が含まれます）
	 */
	public static int clientExecutionTimeout = 10000;

	/**
	 * 一回のHTTPリクエストのタイムアウト値（ミリ秒）を指定します。
	 */
	public static int requestTimeout = 5000;
	
	/**
	 * ソケットでのデータ待ち受けタイムアウト値（ミリ秒）を指定します。
	 */
	public static int socketTimeout = 5000;

	/**
	 * エラー時の最大リトライ回数を指定します。
	 */
	public static int maxErrorRetries = 4;
}
